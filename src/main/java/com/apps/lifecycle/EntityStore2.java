/*
 * Store of entities with subscribe, unsubscribe, add and remove for EntityCallback listeners. Each
 * Entity exposes a UUID, a type string and typed attribute lookup by key.
 */
package com.apps.lifecycle;

import java.util.UUID;

public interface EntityStore2 {

    void unsubscribe(EntityCallback callback);
    void add(EntityCallback callback);
    void remove(EntityCallback callback);
    void subscribe(EntityCallback callback);

    interface EntityCallback{
        void onEntity(Entity entity);
    }
    interface ErrorCallback{
        void onError(Exception e);
    }
    interface Entity  {
        <T> T get(String key, Class<T> clazz);
        UUID getId();
        String getType();
    }
}
