package com.apps.lifecycle;

/**
 * Deprecated registry for adding, removing and clearing observers of type T.
 */
@Deprecated
public interface ObserverRegistry<T> {
    void registerObserver(T observer);
    void unregisterObserver(T observer);
    void unregisterAll();
}
