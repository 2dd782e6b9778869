package com.apps.lifecycle;

/**
 * Receives the items of a query one at a time (e.g. the track points RouteRecorder.replay hands out).
 */
public interface ItemConsumer<T> {
    void accept(T item);
}
