/*
 * Sync listener for ShapePolygon records. When init runs, it gets a SyncRecordStore for the sync
 * location. Each loaded polygon is then recorded in that store with its task id and its link to
 * related shape media. init has to run before loads are handled, because until then the store
 * field is null.
 */
package com.eldatec.aars.gis;

import android.net.Uri;

import com.apps.lifecycle.AbstractEntitySyncListener;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.Connection;
import com.apps.lifecycle.DataStore;
import com.apps.lifecycle.RecordStoreFactory;
import com.apps.lifecycle.SyncRecordStore;
import com.dranotix.android.gis.R;

public class ShapePolygonSyncer extends AbstractEntitySyncListener<ShapePolygon>  {
    public SyncRecordStore syncClient;

    public ShapePolygonSyncer() {
        super(ShapePolygon.class);
    }

    @Override
    public void init(ApiImplContext ctx, Uri location, Connection connection, DataStore store) {
        super.init(ctx, location, connection, store);
        // Resolves the store for this location through the context's RecordStoreFactory service,
        // after the base class has been initialised.
        syncClient = ctx.getService(RecordStoreFactory.class).getRecordStore(location);
    }

    @Override
    public void onRecordLoaded(long taskId, ShapePolygon shape) {
        // Reads the field into a local once, so the null check and the insert use the same
        // reference.
        SyncRecordStore syncClient = this.syncClient;
        if (syncClient == null) {
            return;
        }
        // The entity path "shapePolygons" and the "medium" to "shapeMedias" pair match
        // ShapePolygonTable's path and its labelMap entry.
        syncClient.insert(context.getString(R.string.sync_tag_shape_polygon), taskId, null, "shapePolygons", shape.id,
                "medium", "shapeMedias");
    }
}
