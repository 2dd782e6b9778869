/*
 * Wraps AMap bounds with a CRS tag so they can serve as GeoBounds, and converts any GeoBounds back
 * into AMap bounds. The corners are computed on first request and cached in the two fields.
 */
package com.eldatec.aars.amap;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.apps.lifecycle.GeoBounds;
import com.apps.lifecycle.GeoPoint;

public class CrsLatLngBounds implements GeoBounds {
    public final LatLngBounds bounds;
    public final String crs;
    public Context context;
    public CrsPoint northEastCache = null;
    public CrsPoint southWestCache = null;

    public CrsLatLngBounds(LatLngBounds bounds, String crs, Context context) {
        this.bounds = bounds;
        this.crs = crs;
        this.context = context;
    }

    /**
     * Bounds already tagged "GCJ02:1" are returned unchanged; for any other bounds, each corner is
     * converted with CrsPoint.toLatLng.
     */
    public static LatLngBounds toLatLngBounds(GeoBounds bounds, Context context) {
        if (bounds instanceof CrsLatLngBounds && "GCJ02:1".equals(((CrsLatLngBounds) bounds).crs)) {
            return ((CrsLatLngBounds) bounds).bounds;
        }
        LatLng latLngSouthWest = CrsPoint.toLatLng(bounds.getSouthWest(), context);
        LatLng latLngNorthEast = CrsPoint.toLatLng(bounds.getNorthEast(), context);
        return new LatLngBounds(latLngSouthWest, latLngNorthEast);
    }

    @Override
    public GeoPoint getSouthWest() {
        if (southWestCache == null) {
            if ("GCJ02:1".equals(crs)) {
                // A GCJ02 corner is converted to an EPSG:4326 point and then pushed 0.01 degree
                // outward; for example, a converted (30.00, 120.00) becomes (29.99, 119.99).
                // Corners in other CRSs are wrapped unchanged.
                southWestCache = CrsPoint.fromLatLng(bounds.southwest, context).offset(-0.01, -0.01);
            } else {
                southWestCache = new CrsPoint(bounds.southwest, crs);
            }
        }
        return southWestCache;
    }

    @Override
    public GeoPoint getNorthEast() {
        if (northEastCache == null) {
            if ("GCJ02:1".equals(crs)) {
                northEastCache = CrsPoint.fromLatLng(bounds.northeast, context).offset(0.01, 0.01);
            } else {
                northEastCache = new CrsPoint(bounds.northeast, crs);
            }
        }
        return northEastCache;
    }
}
