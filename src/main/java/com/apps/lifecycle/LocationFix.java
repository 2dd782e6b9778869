/*
 * Presents an Android Location as a GeoPoint, reading altitude, latitude and longitude directly
 * from it on each call.
 */
package com.apps.lifecycle;

import android.location.Location;

public class LocationFix implements GeoPoint
{
    public final Location location;

    public LocationFix(LocationListenerBase parent, Location location)
    {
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
        // EPSG:4326 identifies WGS 84 latitude and longitude in degrees, the form Location
        // reports.
        return "EPSG:4326";
    }
}
