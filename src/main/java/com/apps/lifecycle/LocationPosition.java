/*
 * Presents a Location as a GeoPoint in EPSG:4326, reading each coordinate directly from it. It
 * also keeps a reference to the MyPlaceMapViewButton that created it.
 */
package com.apps.lifecycle;

import android.location.Location;

/**
 * 当前位置
 */
public class LocationPosition implements GeoPoint
{
    public final MyPlaceMapViewButton parent;
    public final Location             location;

    public LocationPosition(MyPlaceMapViewButton parent, Location location)
    {
        this.parent = parent;
        this.location = location;
    }

    @Override
    public double getAltitude()
    {
        return location.getAltitude();
    }

    @Override
    public double getLatitude()
    {
        return location.getLatitude();
    }

    @Override
    public double getLongitude()
    {
        return location.getLongitude();
    }

    @Override
    public String getCRS()
    {
        // Location coordinates are WGS 84 degrees, which EPSG:4326 names.
        return "EPSG:4326";
    }
}
