/*
 * Registers which implementation classes this module provides for each framework API, with one or
 * more implementations per API key.
 */
package com.eldatec.aars.hateoas;

import com.apps.lifecycle.ApiImplProvider;
import com.apps.lifecycle.ClassPairMap;
import com.apps.lifecycle.ConnectionStateListener;
import com.apps.lifecycle.DataStore;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntitySyncStateMenuMapButton;
import com.apps.lifecycle.RecordStoreFactory;
import com.apps.lifecycle.SyncProgress;
import com.apps.lifecycle.ViewItem;
import com.dranotix.android.hateoas.ApiImplBundle;

public class HateoasApiRegistry extends ClassPairMap {
    public HateoasApiRegistry() {
        add(ConnectionStateListener.class, EntitySyncTasks.class);
        add(ApiImplProvider.class, ApiImplBundle.class);
        add(SyncProgress.class, SyncTriggerManager.class);
        add(DataStore.class, HalRestClient.class);
        // One key can carry several classes; here both the system log table and the sync task
        // table are registered as schemas.
        add(EntitySchema.class, SystemLogTable.class, SyncTaskTable.class);
        add(ViewItem.class, EntitySyncStateMenuMapButton.class);
        add(RecordStoreFactory.class, EntitySyncProvider.class);
    }
}
