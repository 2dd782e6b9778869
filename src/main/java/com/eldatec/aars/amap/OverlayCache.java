/*
 * Keeps recyclable map items grouped by an arbitrary tag and tells listeners when items are ready.
 * out and put take and store a whole SparseArray per tag, setFilter walks the entries under the
 * same lock, and addItems notifies observers registered through Observable. The cache lock and the
 * observer list lock are separate, so notifying never waits on cache access.
 */
package com.eldatec.aars.amap;

import android.database.Observable;
import android.util.SparseArray;

import com.apps.lifecycle.RecyclableItem;
import com.apps.lifecycle.TileCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OverlayCache extends Observable<TileCache.ItemsListener> implements TileCache{
    public final Map<Object, SparseArray<RecyclableItem>> cache=new HashMap<>();

    @Override
    public SparseArray<RecyclableItem> out(Object tag) {
        synchronized (cache){
            // Returns null for an unknown tag; the removed array is no longer held by the cache.
            return cache.remove(tag);
        }
    }

    @Override
    public SparseArray<RecyclableItem> put(Object tag, SparseArray<RecyclableItem> items) {
        synchronized (cache){
            return cache.put(tag,items);
        }
    }

    @Override
    public void setFilter(ItemFilter filter) {
        synchronized (cache){
            Iterator<Map.Entry<Object, SparseArray<RecyclableItem>>> iterator = cache.entrySet().iterator();
            // yield every 500 ms so a long scan does not hog the CPU
            long current=System.currentTimeMillis();
            while (iterator.hasNext()){
                Map.Entry<Object, SparseArray<RecyclableItem>> entry = iterator.next();
                SparseArray<RecyclableItem> items = entry.getValue();
                if(!filter.matches(entry.getKey(),items)){
                    // A false result ends the whole scan, so later entries are neither checked nor
                    // pruned.
                    return;
                }
                // An entry is dropped only if its array is empty after matches returned true for
                // it.
                if(items.size()==0)
                    iterator.remove();
                if(System.currentTimeMillis()-current>500){
                    Thread.yield();
                    current=System.currentTimeMillis();
                }
            }
        }
    }

    @Override
    public void addItems(Collection<RecyclableItem> items) {
        ArrayList<ItemsListener> listeners;
        synchronized (mObservers){
            // Listeners are copied under the Observable's lock and called outside it, so one can
            // unregister during its callback.
            listeners = new ArrayList<>(mObservers);
        }
        for (ItemsListener l:listeners)
            l.onItemsReady(items);
    }
}
