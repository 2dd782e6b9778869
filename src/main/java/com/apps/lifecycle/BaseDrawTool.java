package com.apps.lifecycle;

import android.app.Activity;

import com.rallatra.patrol.PatrolRegion;

import java.util.UUID;

import org.sqlite.database.SQLException;
import org.locationtech.jts.geom.Coordinate;

// Draws a polygon on the map and stores it as a patrol region feature
public class BaseDrawTool extends PatrolDrawOverlay {

  public final String uuid = UUID.randomUUID().toString();
  public final EntityStore<PatrolRegion> store;
  public final PatrolRegion feature;

  /**
   * Every instance inserts a new region row as soon as it is built, so the feature id always comes
   * from the store before any drawing.
   */
  public BaseDrawTool(ApiImplContext context,
               MapController mapController) {
    super(context, mapController);
    final AuthRequestInfo session = SessionFactory.getAuthRequestInfo(context);
    store = loadLayer(context, PatrolRegion.class);
    PatrolRegion feature = new PatrolRegion();
    feature.init(context, session);
    this.feature = feature;
    feature.setRegionName(feature.regionName + session.getToken());
    feature.remark = session.getUserId().toString();
    feature.id = store.insert(feature);
  }

  @Override
  public boolean clearDrawing(Activity activity) {
    // Only a feature in state 1 has its stored row deleted; in any other state the row stays.
    if (feature.es != null && feature.es == 1) {
      store.removeById(feature.id);
    }
    return super.clearDrawing(activity);
  }

  @Override
  public String getLayerKey() {
    return uuid;
  }

  public boolean saveFeature(Activity activity, String regionName) {

    // Fewer than three points cannot form a polygon, so nothing is stored and the drawing is kept.
    if (points.size() < 3)
      return false;

    // close the ring with the first point
    Coordinate[] vertices = points.toArray(new Coordinate[points.size() + 1]);
    // For example, four points give five vertices, with the last one equal to the first.
    vertices[vertices.length - 1] = points.get(0);
    feature.setGeometry(mapContext.getApi(LocationService.class).getSpatialReference().createPolygon(vertices));
    feature.setRegionName(regionName);
    try {
      // Only the geometry and label columns are written. A failed update is logged in debug
      // mode, the drawing is kept and false is returned.
      store.update(feature, "theGeom", "label");
    } catch (SQLException e) {
      if (mapContext.isDebugEnabled()) {
        mapContext.debug(e);
      }
      return false;
    }

    return super.resetDrawing(activity);
  }

  public boolean addCurrentPoint(Activity activity) {
    GeoPoint geoPoint = mapView.getMap().getCameraPosition().getTarget();
    return addPoint(new Coordinate(geoPoint.getLongitude(), geoPoint.getLatitude(), geoPoint.getAltitude()));
  }
}
