/*
 * Read-only camera state: target point, zoom, bearing and tilt.
 */
package com.apps.lifecycle;

public interface CameraPosition2 {
    GeoPoint getTarget();
    double getZoom();
    double getBearing();
    double getTilt();
}
