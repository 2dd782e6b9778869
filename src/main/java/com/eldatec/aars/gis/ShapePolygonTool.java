/*
 * Collects map points for one new polygon and turns them into a saved ShapePolygon row. The
 * constructor inserts a draft row straight away and keeps its id in editingShape. showParams
 * writes the closed polygon to that row and opens the attribute editor. confirmCollect writes the
 * geometry, queues a POST sync task for shapePolygons and marks the row deleted, and cancelCollect
 * removes the draft. confirmCollect and showParams return false with fewer than three points or
 * when getLayerService gave no store, in which case editingShape stays null.
 */
package com.eldatec.aars.gis;

import android.app.Activity;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.LocationService;
import com.apps.lifecycle.DrawLayer;
import com.apps.lifecycle.MapController;
import com.apps.lifecycle.AbstractActivity;
import com.apps.lifecycle.SessionFactory;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import com.dranotix.android.gis.R;
import com.dranotix.android.gis.ShapePolygonAttributesEditorFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.sqlite.database.SQLException;

public class ShapePolygonTool extends DrawLayer {
    /**
     * Random per instance and returned by getId, so each tool has its own id.
     */
    public final String uuid = UUID.randomUUID().toString();
    public EntityStore<ShapePolygon> polygonTable;
    public ShapePolygon editingShape;
    public List<Long> selectedIds;

    public ShapePolygonTool(ApiImplContext project, MapController map) {
        super(project, map, "EPSG:4326", true);
        AuthRequestInfo session = SessionFactory.getAuthRequestInfo(project);

        polygonTable = getLayerService(project, ShapePolygon.class);
        if (polygonTable != null) {
            editingShape = new ShapePolygon();
            editingShape.initialize(project, session);
            // The label is the entity's featureLabel followed by the session token.
            editingShape.setLabel(editingShape.featureLabel + session.getToken());
            // insert returns the row id, which every later get, update and removal uses.
            editingShape.id = polygonTable.insert(editingShape);
            // Created only when a store exists; passed to the sync task and to the attribute
            // editor.
            selectedIds = new ArrayList<>();
        }
    }

    @Override
    public boolean confirmCollect(Activity activity) {
        if (polygonTable == null) {
            return false;
        }
        if (points.size() < 3) {
            return false;
        }
        // Re-reads the stored row instead of using editingShape, so the geometry is saved onto the
        // latest stored fields; the local name session holds this row, not the auth session.
        ShapePolygon session = polygonTable.get(editingShape.id);
        if (session == null) {
            return false;
        }
        // A row that already has a sync task is only marked deleted and true is returned, so no
        // second task is queued.
        if (session.syncTaskId != null && session.syncTaskId > 0) {
            polygonTable.markDeleted(editingShape.id);
            return true;
        }

        // 闭合多边形
        LocationService gps = apiContext.getApi(LocationService.class);
        GeometryFactory gf = gps.getSpatialReference();
        // toArray into an array one longer than the list leaves a free last slot, which gets the
        // first point so the ring closes: points A, B, C give [A, B, C, A].
        Coordinate[] coordinates = points.toArray(new Coordinate[points.size() + 1]);
        coordinates[coordinates.length - 1] = points.get(0);

        session.geometry = gf.createPolygon(coordinates);
        //保存数据
        try {
            // A failed update is only logged when debug is on, and no sync task is
            // queued.
            polygonTable.update(session, "theGeom");
        } catch (SQLException sqlException) {
            if (apiContext.isDebugEnabled()) {
                apiContext.debug(sqlException);
            }
            return false;
        }
        // Without a SyncRecordStore, the geometry is saved but no task is queued and the row is
        // not marked deleted.
        SyncRecordStore sm = getDataService(apiContext);
        if (sm != null) {
            // The new task id is stored on the row. A failure to save it is only logged in debug
            // mode and still lets the row be marked deleted.
            session.syncTaskId = sm.insert(apiContext.getString(R.string.sync_tag_shape_polygon), null, selectedIds, HttpClient.HttpMethod2.POST, "shapePolygons", editingShape.id);
            try {
                polygonTable.update(session, "syncTaskId");
            } catch (SQLException e) {
                if (apiContext.isDebugEnabled()) {
                    apiContext.debug(e);
                }
            }
            polygonTable.markDeleted(session.id);
        }

        super.confirmCollect(activity);
        return true;
    }

    @Override
    public boolean showParams(Activity activity) {
        if (polygonTable == null) {
            return false;
        }
        if (points.size() < 3) {
            return false;
        }

        // 闭合多边形
        LocationService gps = apiContext.getApi(LocationService.class);
        GeometryFactory gf = gps.getSpatialReference();
        Coordinate[] coordinates = points.toArray(new Coordinate[points.size() + 1]);
        coordinates[coordinates.length - 1] = points.get(0);

        // Here the geometry goes onto editingShape itself, and a failed update only reaches the
        // debug log, so the editor still opens.
        editingShape.geometry = gf.createPolygon(coordinates);
        try {
            polygonTable.update(editingShape, "theGeom");
        } catch (SQLException sqlException) {
            if (apiContext.isDebugEnabled()) {
                apiContext.debug(sqlException);
            }
        }
        // Only an AbstractActivity can show the editor; for any other activity, false is returned
        // after the geometry was already saved.
        if (activity instanceof AbstractActivity) {
            ShapePolygonAttributesEditorFragment fragment =
                    ShapePolygonAttributesEditorFragment.newInstance(editingShape.id, selectedIds);
            ((AbstractActivity) activity).showFragment(fragment, true);
            return true;
        }

        return false;
    }

    @Override
    public boolean cancelCollect(Activity activity) {
        super.cancelCollect(activity);
        // Removes the draft row only when its es is 1.
        if (editingShape != null && editingShape.es == 1) {
            polygonTable.removeById(editingShape.id);
        }
        return true;
    }

    @Override
    public String getId() {
        return uuid;
    }
}
