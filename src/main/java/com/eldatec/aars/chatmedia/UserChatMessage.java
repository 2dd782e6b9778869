/*
 * Read-only view over a generic store entity that exposes chat fields by key, using from, to, msg
 * and datetime rather than the keys used by BaseChatTable. fromMessage wraps an entity only when
 * its type is MsgUserChat.
 */
package com.eldatec.aars.chatmedia;

import com.apps.lifecycle.EntityStore2;
import com.apps.lifecycle.EntityWrapper;

import java.sql.Timestamp;
import java.util.UUID;

public class UserChatMessage extends EntityWrapper {
    
    public UUID getFromId() {
        return entity.get("from", UUID.class);
    }
    
    public Timestamp getDatetime() {
        return entity.get("datetime", Timestamp.class);
    }
    
    public String getFromLabel() {
        return entity.get("fromLabel", String.class);
    }
    
    public String getMessage() {
        return entity.get("msg", String.class);
    }
    
    public UUID getToId() {
        return entity.get("to", UUID.class);
    }
    
    public String getToLabel() {
        return entity.get("toLabel", String.class);
    }
    
    public UserChatMessage(EntityStore2.Entity entity) {
        super(entity);
    }
    
    public static UserChatMessage fromMessage(EntityStore2.Entity entity) {
        // Any other type yields null, so callers must check the result before use.
        if ("MsgUserChat".equals(entity.getType()))
            return new UserChatMessage(entity);
        return null;
    }
    
}
