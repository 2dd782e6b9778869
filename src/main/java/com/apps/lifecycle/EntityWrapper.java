/*
 * Entity that forwards each of its three methods to the wrapped entity, so subclasses such as
 * MessageEntity can add typed accessors on top.
 */
package com.apps.lifecycle;

import java.util.UUID;

public class EntityWrapper implements EntityStore2.Entity {

    public final EntityStore2.Entity entity;

    public EntityWrapper(EntityStore2.Entity entity) {
        this.entity = entity;
    }

    @Override
    public <T> T get(String key, Class<T> clazz) {
        return this.entity.get(key,clazz);
    }

    @Override
    public UUID getId() {
        return this.entity.getId();
    }

    @Override
    public String getType() {
        return this.entity.getType();
    }
}
