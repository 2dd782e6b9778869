/*
 * Geographic bounds given by north-east and south-west corner points.
 */
package com.apps.lifecycle;

public interface GeoBounds  {
    GeoPoint getNorthEast();
    GeoPoint getSouthWest();
}
