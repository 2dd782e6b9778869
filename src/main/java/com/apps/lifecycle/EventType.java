/*
 * Change kinds that MessageEntity.getEvent parses from the event attribute.
 */
package com.apps.lifecycle;

public enum EventType {
    CREATED,CHANGED,REMOVED
}
