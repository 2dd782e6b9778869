/*
 * Map engine interface: camera, location, target, render and touch listener registration, camera
 * updater and position, map type, CRS, and the tile cache and projection that BaseMapProducer
 * reads.
 */
package com.apps.lifecycle;

public interface MapApi {
    void addCameraListener(CameraListener listener);

    void addLocationListener(GeoPointListener listener);

    void addTargetListener(TargetListener listener);

    void addRenderer(RenderListener listener);

    void addTouchListener(TouchListener listener);

    CameraUpdater getCameraUpdater();

    CameraPosition2 getCameraPosition();

    TileCache getCache();

    int getMapType();

    void setMapType(int type);

    String getCRS();

    Projection2 getProjection();
}
