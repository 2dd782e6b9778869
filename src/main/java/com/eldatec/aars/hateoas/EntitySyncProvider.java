/*
 * Creates and caches sync task stores, one per caller uri. Each store is an EntitySyncManager over
 * the store named "syncTasks" for that uri. The cache holds only weak references, so a store no
 * longer used elsewhere can be collected and is rebuilt on the next request.
 */
package com.eldatec.aars.hateoas;

import android.net.Uri;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextSetter;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.RecordStoreFactory;
import com.apps.lifecycle.StoreProvider;
import com.apps.lifecycle.SyncRecordStore;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

@MenuButtonInfo(api = RecordStoreFactory.class)
public class EntitySyncProvider implements RecordStoreFactory, ApiImplContextSetter {

    public ApiImplContext apiImplContext;

    // One sync store per uri, weakly cached
    public final Map<String, WeakReference<SyncRecordStore>> syncCache = new HashMap<>();

    /**
     * Synchronized, so concurrent callers for the same uri get the same live instance. A collected
     * entry is replaced, while its map key stays in place.
     */
    @Override
    public synchronized SyncRecordStore getRecordStore(Uri caller) {
        WeakReference<SyncRecordStore> weakReference = syncCache.get(caller.toString());
        SyncRecordStore ret = weakReference != null ? weakReference.get() : null;
        if (ret == null) {
            StoreProvider storeProvider = apiImplContext.getApi(StoreProvider.class);
            // Needs setApiImplContext to have run first, since apiImplContext supplies both the
            // StoreProvider and the context for the new manager.
            ret = new EntitySyncManager(apiImplContext, storeProvider.getStoreByName(caller, "syncTasks"));
            WeakReference<SyncRecordStore> feed = new WeakReference<SyncRecordStore>(ret);
            syncCache.put(caller.toString(), feed);

        }
        return ret;
    }

    @Override
    public void setApiImplContext(ApiImplContext apiImplContext) {
        this.apiImplContext = apiImplContext;
    }
}
