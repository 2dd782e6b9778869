package com.rallatra.patrol;

import com.apps.lifecycle.EntityWrapper;
import com.apps.lifecycle.EntityStore2;

/**
 * Patrol Remind Message Wrapper.
 */
public class PatrolRemindMessage extends EntityWrapper {
    public String getMessage() {
        // The message is read from the entity on every call and is not cached.
        return entity.get("message", String.class);
    }

    public PatrolRemindMessage(EntityStore2.Entity entity) {
        super(entity);
    }

    /**
     * Create wrapper from entity.
     *
     * @param entity  the entity object
     * @return        the wrapper object, or null if the entity is not a patrol remind message
     */
    public static PatrolRemindMessage fromMessage(EntityStore2.Entity entity) {
        // The type is compared from the constant side, so an entity whose type is null yields null
        // instead of throwing.
        if ("MsgPatrolRemind".equals(entity.getType())) {
            return new PatrolRemindMessage(entity);
        }
        return null;
    }
}
