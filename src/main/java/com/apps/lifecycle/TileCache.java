/*
 * Keyed store of SparseArray item groups with a listener registry. ProducerTask installs an
 * ItemFilter that visits each key's group and returns recycled items through addItems.
 */
package com.apps.lifecycle;

import android.util.SparseArray;

import java.util.Collection;

public interface TileCache extends ObserverRegistry<TileCache.ItemsListener> {
    void setFilter(ItemFilter filter);
    void addItems(Collection<RecyclableItem> query);
    SparseArray<RecyclableItem> out(Object key);
    SparseArray<RecyclableItem> put(Object key, SparseArray<RecyclableItem> items);

    interface ItemsListener{
        void onItemsReady(Collection<RecyclableItem> items);
    }

    interface ItemFilter{
        boolean matches(Object key, SparseArray<RecyclableItem> items);
    }
}
