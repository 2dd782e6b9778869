package com.rallatra.patrol;

import android.net.Uri;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.Connection;
import com.apps.lifecycle.AbstractEntitySyncListener;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.RecordStoreFactory;
import com.apps.lifecycle.DataStore;

/**
 * Sync listener for PatrolSyncEntity that also keeps the record store resolved for the same
 * apiHome.
 */
public class PatrolDataProvider extends AbstractEntitySyncListener<PatrolSyncEntity> {
    public SyncRecordStore store2;

    public PatrolDataProvider() {
        super(PatrolSyncEntity.class);
    }

    @Override
    public void init(ApiImplContext context, Uri apiHome, Connection connection, DataStore p) {
        // The superclass must be initialised first; the record store is looked up only afterwards
        // from the same context.
        super.init(context, apiHome, connection, p);
        RecordStoreFactory factory = context.getApi(RecordStoreFactory.class);
        store2 = factory.getRecordStore(apiHome);
    }

    @Override
    public void onRecordChanged(long taskId, PatrolSyncEntity r) {
        SyncRecordStore model = store2;
    }
}
