/*
 * Callback that receives a location as a GeoPoint.
 */
package com.apps.lifecycle;

public interface GeoPointListener {
    void onLocation(GeoPoint position);
}
