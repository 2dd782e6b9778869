/*
 * Registry of ResourceSets that notifies Observable listeners of changes. add appends a set not
 * already present and reports LOADED. register removes a set that is present and reports UNLOAD.
 * contains and get match sets by their URI string. The list is guarded by its own lock, and
 * notification takes the observer lock while that list lock is still held.
 */
package com.eldatec.aars.worker;

import android.database.Observable;

import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ResourceRegistry;
import com.apps.lifecycle.ResourceSet;

import java.util.ArrayList;
import java.util.List;

@MenuButtonInfo(api = ResourceRegistry.class, name = "WorkDailyDataStoreSetImpl")
public class WorkDataStore extends Observable<ResourceSet.Listener> implements ResourceRegistry {
    public final List<ResourceSet> dataSources = new ArrayList();

    @Override
    public void register(ResourceSet resourceSet) {
        synchronized (this.dataSources) {
            // contains uses equals. UrlDataSource does not override equals, so for it this is an
            // identity check, and two sources for the same URL can both be added.
            if (this.dataSources.contains(resourceSet)) {
                this.dataSources.remove(resourceSet);
                notifySourceChanged(resourceSet, ResourceSet.LoadState.UNLOAD);
            }
        }
    }

    public void notifySourceChanged(ResourceSet resourceSet, ResourceSet.LoadState loadState) {
        // This runs inside the dataSources lock, so listeners are called while both locks are
        // held.
        synchronized (this.mObservers) {
            for (ResourceSet.Listener listener : this.mObservers) {
                listener.onStateChanged(resourceSet, loadState);
            }
        }
    }

    @Override
    public void add(ResourceSet resourceSet) {
        synchronized (this.dataSources) {
            if (!this.dataSources.contains(resourceSet)) {
                this.dataSources.add(resourceSet);
                notifySourceChanged(resourceSet, ResourceSet.LoadState.LOADED);
            }
        }
    }

    @Override
    public boolean contains(String uri) {
        // A null URI returns false without taking the lock.
        if (uri == null) {
            return false;
        }
        synchronized (this.dataSources) {
            for (ResourceSet dataSource : this.dataSources) {
                // Returns on the first match. When several sets share a URI, get returns the
                // earliest one still in the list.
                if (uri.equals(dataSource.getUri())) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public ResourceSet get(String uri) {
        if (uri == null) {
            return null;
        }
        synchronized (this.dataSources) {
            for (ResourceSet dataSource : this.dataSources) {
                if (uri.equals(dataSource.getUri())) {
                    return dataSource;
                }
            }
            return null;
        }
    }

    @Override
    public Iterable<ResourceSet> getAll() {
        // Returns the backing list itself, not a copy, so callers see later adds and removals.
        return this.dataSources;
    }
}
