/*
 * Callback that receives a selected coordinate as a GeoPoint.
 */
package com.apps.lifecycle;

public interface TargetListener {
    void onCoordinateSelected(GeoPoint coordinate);
}
