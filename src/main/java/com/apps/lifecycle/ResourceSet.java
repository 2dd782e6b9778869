/*
 * A URI-identified group of resources whose listeners hear when it is loaded, unloaded or changed.
 */
package com.apps.lifecycle;

public interface ResourceSet {
    public enum LoadState{LOADED, UNLOAD, CHANGED}
    interface Listener{
        void onStateChanged(ResourceSet resourceSet, LoadState state);
    }
    String getUri();

    Iterable<Resource> getAll();
}
