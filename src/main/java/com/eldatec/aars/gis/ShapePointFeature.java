/*
 * A DrawLayer, set up with EPSG:4326, that collects one point for a ShapePoint record. The
 * constructor inserts a fresh row at once and keeps it in shapePoint, and the later steps work on
 * that row. showParams and confirmCollect write the first collected point as its geometry, and
 * updateAccuracy stores accuracy and time. confirmCollect queues a POST sync record, while
 * cancelCollect can delete the row. SQL errors during updates are logged only when debug is
 * enabled.
 */
package com.eldatec.aars.gis;

import android.app.Activity;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AbstractActivity;
import com.apps.lifecycle.AuthRequestInfo;
import org.locationtech.jts.geom.Coordinate;
import com.apps.lifecycle.DrawLayer;
import com.apps.lifecycle.EntityStore;
import org.locationtech.jts.geom.GeometryFactory;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.LocationService;
import com.apps.lifecycle.MapController;
import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.SessionFactory;
import com.apps.lifecycle.SyncRecordStore;
import com.dranotix.android.gis.R;
import com.dranotix.android.gis.ShapePointAttributesEditorFragment;

import java.sql.Timestamp;
import java.util.UUID;

import org.sqlite.database.SQLException;

public class ShapePointFeature extends DrawLayer {
    public ShapePoint shapePoint;
    /**
     * A random id per instance, returned by getId; it is not the row id.
     */
    public final String featureId = UUID.randomUUID().toString();
    public EntityStore<ShapePoint> shapePointTable;

    public ShapePointFeature(ApiImplContext apiImplContext, MapController mapController) {
        super(apiImplContext, mapController, "EPSG:4326", false);
        this.shapePointTable = getLayerService(apiImplContext, ShapePoint.class);
        if (this.shapePointTable != null) {
            AuthRequestInfo authRequestInfo = SessionFactory.getAuthRequestInfo(apiImplContext);
            ShapePoint shapePoint = this.shapePointTable.newEntity();
            shapePoint.applyDefaults(apiImplContext, authRequestInfo);
            this.shapePoint = shapePoint;
            // The auth token is appended to the default label before the first insert, and from
            // then on the row exists even if no point is ever collected.
            this.shapePoint.setLabel(this.shapePoint.label + authRequestInfo.getToken());
            this.shapePoint.id = this.shapePointTable.insert(this.shapePoint);
        }
    }

    @Override
    public boolean confirmCollect(Activity activity) {
        if (this.shapePointTable == null) {
            return false;
        }
        // Reloads the row by id rather than using the cached shapePoint, so edits saved by other
        // code are seen.
        ShapePoint shapePoint = this.shapePointTable.get(this.shapePoint.id);
        if (shapePoint == null) {
            return false;
        }
        if (points.size() < 1) {
            return false;
        }
        // A null or non-positive syncTaskId means no sync task is queued yet; a row that already
        // has one is only marked deleted, and true is returned without calling
        // super.confirmCollect.
        if (shapePoint.syncTaskId == null || shapePoint.syncTaskId <= 0) {
            Point claimPoint = apiContext.getApi(LocationService.class).getSpatialReference().createPoint(points.get(0));
            shapePoint.theGeom = claimPoint;
            try {
                // A failed update is only logged when debug is on, and no sync task is queued.
                this.shapePointTable.update(shapePoint, "theGeom");
            } catch (SQLException e) {
                if (apiContext.isDebugEnabled()) {
                    apiContext.debug(e);
                }
                return false;
            }
            SyncRecordStore syncRecordStore = getDataService(apiContext);
            if (syncRecordStore != null) {
                // Queues a POST to shapePoints for the local row id; the returned id is written
                // back to the row as its syncTaskId.
                Long id = syncRecordStore.insert(apiContext.getString(R.string.sync_tag_shape_point), null, null, HttpClient.HttpMethod2.POST, "shapePoints", this.shapePoint.id);
                shapePoint.syncTaskId = id;
                try {
                    this.shapePointTable.update(shapePoint, "syncTaskId");
                } catch (SQLException e) {
                    if (apiContext.isDebugEnabled()) {
                        apiContext.debug(e);
                    }
                }
                // Runs even if saving syncTaskId failed; with no SyncRecordStore the row is
                // neither queued nor marked deleted, yet true is still returned.
                this.shapePointTable.markDeleted(shapePoint.id);
            }
        } else {
            this.shapePointTable.markDeleted(shapePoint.id);
            return true;
        }
        super.confirmCollect(activity);
        return true;
    }

    @Override
    public boolean showParams(Activity activity) {
        if (points.size() < 1) {
            return false;
        }
        GeometryFactory geometryFactory = apiContext.getApi(LocationService.class).getSpatialReference();
        Point claimPoint = geometryFactory.createPoint(points.get(0));
        // Writes to the in-memory shapePoint, not a reloaded row; a failed update is only logged
        // and the editor still opens.
        shapePoint.theGeom = claimPoint;
        try {
            shapePointTable.update(shapePoint, "theGeom");
        } catch (SQLException e) {
            if (apiContext.isDebugEnabled()) {
                apiContext.debug(e);
            }
        }
        if (activity instanceof AbstractActivity) {
            // The editor opens only from an AbstractActivity; any other activity gets false.
            ShapePointAttributesEditorFragment shapePointAttributesEditorFragment = ShapePointAttributesEditorFragment.newInstance(shapePoint.id);
            ((AbstractActivity) activity).showFragment(shapePointAttributesEditorFragment, true);
            return true;
        }
        return false;
    }

    @Override
    public boolean cancelCollect(Activity activity) {
        super.cancelCollect(activity);
        // Deletes the row only while es equals 1; any other value keeps it.
        if (this.shapePoint != null && this.shapePoint.es == 1) {
            this.shapePointTable.removeById(this.shapePoint.id);
        }
        return true;
    }

    public boolean updateAccuracy(Float accuracy, long timestamp) {
        this.shapePoint.setAccuracy(accuracy);
        // timestamp is epoch milliseconds; only the accuracy and timestamp columns are updated,
        // and true is returned even if that update fails.
        this.shapePoint.timestamp = new Timestamp(timestamp);
        try {
            shapePointTable.update(shapePoint, "accuracy", "timestamp");
        } catch (SQLException e) {
            if (apiContext.isDebugEnabled()) {
                apiContext.debug(e);
            }
        }
        return true;
    }

    //只能有一个点
    @Override
    public boolean addPoint(Coordinate claimCoordinate) {
        // When one point is already held, save(null) runs first, then the new point is added
        // through the base class.
        if (points.size() == 1) {
            save((Activity) null);
        }
        super.addPoint(claimCoordinate);
        return true;
    }

    @Override
    public String getId() {
        return featureId;
    }
}
