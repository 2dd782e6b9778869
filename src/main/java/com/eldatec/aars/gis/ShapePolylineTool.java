/*
 * Map drawing tool that collects polyline points and saves them as a ShapePolylineEntity.
 * Construction inserts a default entity at once so it has an id. showParams stores the current
 * points as geometry and opens the attribute editor. confirmCollect writes the final geometry,
 * queues a sync task and marks the local row deleted, while cancelCollect removes the row under
 * one condition. Each method first needs the entity store, and the inherited points list must hold
 * at least two coordinates before geometry is built.
 */
package com.eldatec.aars.gis;

import android.app.Activity;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.AbstractActivity;
import org.locationtech.jts.geom.Coordinate;
import com.apps.lifecycle.DrawLayer;
import com.apps.lifecycle.EntityStore;
import org.locationtech.jts.geom.GeometryFactory;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.LocationService;
import com.apps.lifecycle.MapController;
import com.apps.lifecycle.SessionFactory;
import com.apps.lifecycle.SyncRecordStore;
import com.dranotix.android.gis.R;
import com.dranotix.android.gis.ShapePolylineAttributesEditorFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.sqlite.database.SQLException;

public class ShapePolylineTool extends DrawLayer {
   public final String uuid = UUID.randomUUID().toString();
   public final EntityStore<ShapePolylineEntity> dao;
   public ShapePolylineEntity shapePolyline;
   /**
    * Passed unchanged to the sync task and the editor; the tool itself only creates the empty
    * list.
    */
   public List<Long> featureIds;

   public ShapePolylineTool(ApiImplContext api, MapController mapController) {
      // Layer coordinates use EPSG:4326, WGS 84 longitude and latitude.
      super(api, mapController, "EPSG:4326", false);
      AuthRequestInfo requestInfo = SessionFactory.getAuthRequestInfo(api);
      this.dao = DrawLayer.getLayerService(api, ShapePolylineEntity.class);
      // Without a store nothing is created, so shapePolyline and featureIds stay null;
      // confirmCollect and showParams then return false early.
      if (this.dao != null) {
         ShapePolylineEntity entity = new ShapePolylineEntity();
         entity.applyDefaults(api, requestInfo);
         this.shapePolyline = entity;
         // The session token is appended to the folder default set by applyDefaults.
         this.shapePolyline.setFolder(this.shapePolyline.folder + requestInfo.getToken());
         // Inserted before any point is drawn, so the later updates, the editor and the sync task
         // all refer to this id.
         this.shapePolyline.id = this.dao.insert(this.shapePolyline);
         this.featureIds = new ArrayList<>();
      }

   }

   @Override
   public boolean cancelCollect(Activity activity) {
      super.cancelCollect(activity);
      // The pre-inserted row is removed only when es is 1. True is returned whether or not
      // anything was removed.
      if (this.shapePolyline != null && this.shapePolyline.es.intValue() == 1) {
         this.dao.removeById(this.shapePolyline.id);
      }

      return true;
   }

   @Override
   public boolean confirmCollect(Activity activity) {
      ShapePolylineEntity shapeEntity;
      if (this.dao == null) {
         return false;
      } else if ((shapeEntity = this.dao.get(this.shapePolyline.id)) == null) {
         return false;
      } else if (this.points.size() < 2) {
         return false;
      } else if (shapeEntity.syncTaskId != null && shapeEntity.syncTaskId > 0L) {
         this.dao.markDeleted(this.shapePolyline.id);
         return true;
      } else {
         List<Coordinate> coordinateList = this.points;
         // The geometry factory comes from the location service, so the LineString uses its
         // spatial reference.
         GeometryFactory geometryFactory = apiContext.getApi(LocationService.class).getSpatialReference();
         shapeEntity.setGeometry(geometryFactory.createLineString(coordinateList.toArray(new Coordinate[0])));
         try {
            // SQL failures are logged in debug mode, and no sync task is queued.
            this.dao.update(shapeEntity, "theGeom");
         } catch (SQLException e) {
            if (apiContext.isDebugEnabled()) {
               apiContext.debug(e);
            }
            return false;
         }
         // Without a sync service the geometry is saved, but no task is queued and the row is not
         // marked deleted.
         SyncRecordStore syncService = DrawLayer.getDataService(apiContext);
         if (syncService != null) {
            // Queues a POST to shapePolylines carrying featureIds and the entity id, and saves the
            // returned task id on the row. A failure to save it is only logged and does not change
            // the result.
            shapeEntity.syncTaskId = syncService.insert(apiContext.getString(R.string.sync_tag_shape_polyline), null,
                  this.featureIds, HttpClient.HttpMethod2.POST, "shapePolylines", shapePolyline.id);
            try {
               this.dao.update(shapeEntity, "syncTaskId");
            } catch (SQLException e) {
               if (apiContext.isDebugEnabled()) {
                  apiContext.debug(e);
               }
            }
            // The row is marked deleted only after the task is queued and its id stored.
            this.dao.markDeleted(shapeEntity.id);
         }
         // The parent's confirmCollect runs only on this path, after the store work.
         super.confirmCollect(activity);
         return true;
      }
   }

   @Override
   public boolean showParams(Activity activity) {
      // Same guards as confirmCollect: a store and at least two points.
      if (this.dao == null || this.points.size() < 2) {
         return false;
      } else {
         GeometryFactory spatialRef = this.apiContext.getApi(LocationService.class).getSpatialReference();
         Coordinate[] coordArray = new Coordinate[this.points.size()];
         // Writes geometry into the in-memory shapePolyline rather than a freshly read copy. A
         // failed update is only logged, and the editor still opens.
         this.shapePolyline.setGeometry(spatialRef.createLineString(this.points.toArray(coordArray)));
         try {
            this.dao.update(this.shapePolyline, "theGeom");
         } catch (SQLException e) {
            if (this.apiContext.isDebugEnabled()) {
               this.apiContext.debug(e);
            }
         }

         // The editor is shown only from an AbstractActivity; from any other activity the geometry
         // is still saved but false is returned.
         if (activity instanceof AbstractActivity) {
            ShapePolylineAttributesEditorFragment fragment = ShapePolylineAttributesEditorFragment
                  .newInstance(this.shapePolyline.id, this.featureIds);
            ((AbstractActivity) activity).showFragment(fragment, true);
            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * Returns the random id fixed at construction, distinct for each tool instance.
    */
   @Override
   public String getId() {
      return this.uuid;
   }
}
