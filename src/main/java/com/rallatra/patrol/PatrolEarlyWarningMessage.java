/*
 * Wraps a stored entity of type "MsgPatrolEarlyWarning" as an early-warning notice and reads its
 * "message" text.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.EntityStore2;
import com.apps.lifecycle.EntityWrapper;

// 预警通知消息
public class PatrolEarlyWarningMessage extends EntityWrapper {

  /**
   * Returns null for any other entity type, so check the result before use.
   */
  public static PatrolEarlyWarningMessage parse(EntityStore2.Entity message) {
    if ("MsgPatrolEarlyWarning".equals(message.getType())) {
      return new PatrolEarlyWarningMessage(message);
    }
    return null;
  }

  public PatrolEarlyWarningMessage(EntityStore2.Entity entity) {
    super(entity);
  }


  public String getMessage() {
    return entity.get("message", String.class);
  }

}
