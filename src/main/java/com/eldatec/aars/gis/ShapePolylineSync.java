/*
 * Sync listener for ShapePolylineEntity. init gets the record store for the connection's URI. Each
 * record loaded afterwards is logged into that store with its task id, the polyline's row id, and
 * the link from its medium property to shapeMedias. The syncer field stays null until init runs.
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

public class ShapePolylineSync extends AbstractEntitySyncListener<ShapePolylineEntity> {
    public SyncRecordStore syncer;

    public ShapePolylineSync() {
        super(ShapePolylineEntity.class);
    }

    @Override
    public void init(ApiImplContext apiImplContext, Uri uri, Connection connection, DataStore dataStore) {
        super.init(apiImplContext, uri, connection, dataStore);
        // If this yields null, onRecordLoaded skips every change for this connection.
        this.syncer = apiImplContext.getApi(RecordStoreFactory.class).getRecordStore(uri);
    }

    @Override
    public void onRecordLoaded(long taskId, ShapePolylineEntity shapePolylineEntity) {
        if (this.syncer == null) {
            return;
        }
        // The path and field names match ShapePolylineTable's path() and its labelMap entry. The
        // entity's id is unboxed here, so it must be set.
        this.syncer.insert(this.context.getString(R.string.sync_tag_shape_polyline), Long.valueOf(taskId), null, "shapePolylines", shapePolylineEntity.id.longValue(), "medium", "shapeMedias");
    }
}
