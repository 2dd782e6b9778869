/*
 * Converts screen coordinates to GeoPoints and exposes the camera position and visible region.
 */
package com.apps.lifecycle;

import com.eldatec.aars.amap.VisibleRegionInfo;

public interface Projection2 {

    CameraPosition2 getCameraPosition();
    GeoPoint fromScreen(float x,float y);
    VisibleRegionInfo getVisibleRegion();
}
