/*
 * For each ShapePoint loaded during sync, adds a sync record tying its sync id and local id to the
 * medium field and the shapeMedias path, once init has obtained the record store.
 */
package com.eldatec.aars.gis;

import android.net.Uri;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AbstractEntitySyncListener;
import com.apps.lifecycle.Connection;
import com.apps.lifecycle.DataStore;
import com.apps.lifecycle.RecordStoreFactory;
import com.apps.lifecycle.SyncRecordStore;
import com.dranotix.android.gis.R;

public class ShapePointMediaSync extends AbstractEntitySyncListener<ShapePoint> {
    public SyncRecordStore syncService;

    public ShapePointMediaSync() {
        super(ShapePoint.class);
    }

    @Override
    public void onRecordLoaded(long syncId, ShapePoint object) {
        // Without a prior init, syncService is null and loaded records are skipped.
        if (syncService == null) {
            return;
        }
        syncService.insert(this.context.getString(R.string.sync_tag_shape_point), syncId, null, "shapePoints", object.id, "medium", "shapeMedias");
    }

    @Override
    public void init(ApiImplContext apiImplContext, Uri uri, Connection connection, DataStore dBService) {
        super.init(apiImplContext, uri, connection, dBService);
        RecordStoreFactory recordStoreFactory = apiImplContext.getApi(RecordStoreFactory.class);
        // The record store is looked up for the same uri the listener was initialized with.
        this.syncService = recordStoreFactory.getRecordStore(uri);
    }
}
