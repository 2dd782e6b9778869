/*
 * Geographic point with latitude, longitude, altitude and a CRS string.
 */
package com.apps.lifecycle;

public interface GeoPoint  {
    double getAltitude();
    double getLatitude();
    double getLongitude();
    String getCRS();
}
