/*
 * Typed view of entities whose type is "MsgEntity", reading the event, name, deleted and enabled
 * attributes from the wrapped entity.
 */
package com.apps.lifecycle;

public class MessageEntity extends EntityWrapper {

    public static MessageEntity from(EntityStore2.Entity entity){
        // Any other type, a null type included, yields null instead of a wrapper.
        if ("MsgEntity".equals(entity.getType())){
            return new MessageEntity(entity);
        }
        return null;
    }

    public MessageEntity(EntityStore2.Entity entity) {
        super(entity);
    }

    public EventType getEvent(){
        String event = entity.get("event",String.class);
        // A missing event stays null. Otherwise valueOf must match a constant exactly: "CREATED"
        // maps, but "created" throws IllegalArgumentException.
        return event == null ? null : EventType.valueOf(event);
    }
    public String getName(){
        return entity.get("name",String.class);
    }
    public Boolean getDeleted(){
        return entity.get("deleted",Boolean.class);
    }
    public Boolean getEnabled(){
        return entity.get("enabled",Boolean.class);
    }
}
