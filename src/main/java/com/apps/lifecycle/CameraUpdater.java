package com.apps.lifecycle;

/**
 * Moves the camera; fitBounds also takes a padding value.
 */
public interface CameraUpdater {



    void moveTo(GeoPoint target);

    /** Tilts the camera (degrees; 0 lays the map flat), on every engine. */
    void setZoom(double zoom);

    void setBearing(double bearing);

    void moveToZoom(GeoPoint position, double zoom);


    void fitBounds(GeoBounds bounds, int padding);

}
