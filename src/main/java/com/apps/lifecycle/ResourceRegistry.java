/*
 * Holds resource sets looked up by URI, with add and register as separate entry points; observers
 * receive ResourceSet.Listener events.
 */
package com.apps.lifecycle;

public interface ResourceRegistry extends ObserverRegistry<ResourceSet.Listener> {
    void add(ResourceSet resourceSet);

    void register(ResourceSet resourceSet);

    Iterable<ResourceSet> getAll();

    ResourceSet get(String uri);

    boolean contains(String uri);

}
