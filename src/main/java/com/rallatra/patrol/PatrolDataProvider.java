/*
 * Keeps a SyncRecordStore for the apiHome it was last initialised with, looked up through the
 * context's RecordStoreFactory after the superclass init; before init, recordStore is null.
 */
package com.rallatra.patrol;

import android.net.Uri;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.Connection;
import com.apps.lifecycle.AbstractEntitySyncListener;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.RecordStoreFactory;
import com.apps.lifecycle.DataStore;

/**
 * Sync listener for SecurityUserNotice that also keeps the record store resolved for the same
 * apiHome.
 */
public class PatrolDataProvider extends AbstractEntitySyncListener<SecurityUserNotice> {
    public SyncRecordStore recordStore;

    public PatrolDataProvider() {
        super(SecurityUserNotice.class);
    }

    @Override
    public void init(ApiImplContext context, Uri apiHome, Connection connection, DataStore p) {
        super.init(context, apiHome, connection, p);
        RecordStoreFactory factory = context.getApi(RecordStoreFactory.class);
        // Each init call replaces recordStore, so it follows the latest apiHome.
        recordStore = factory.getRecordStore(apiHome);
    }

    @Override
    public void onRecordLoaded(long changeId, SecurityUserNotice notice) {
        SyncRecordStore model = recordStore;
    }
}
