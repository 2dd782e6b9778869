package com.apps.lifecycle;

/**
 * Receives each new position as a GeoPoint.
 */
public interface LocationListener2 {
    void onLocation(GeoPoint position);
}
