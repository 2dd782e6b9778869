/*
 * Wraps an AMap CameraPosition with the CRS tag of its coordinates so the host sees it as a
 * CameraPosition2. Getters widen the AMap float fields to double and getTarget wraps the target in
 * a CrsPoint carrying the same tag; toCameraPosition converts back. Equality and hashing use only
 * the wrapped position, so two states differing just in crs are equal.
 */
package com.eldatec.aars.amap;

import android.content.Context;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.apps.lifecycle.CameraPosition2;
import com.apps.lifecycle.GeoPoint;

public class CameraState implements CameraPosition2{
    public final com.amap.api.maps.model.CameraPosition position;
    public final String crs;

    public CameraState(com.amap.api.maps.model.CameraPosition position, String crs) {
        this.position = position;
        this.crs=crs;
    }

    public static CameraPosition toCameraPosition(CameraPosition2 position, Context context) {
        // Only an untagged CameraState is returned as is; a tagged one, e.g. "GCJ02:1" from
        // ProjectionHelper, is rebuilt through CrsPoint.toLatLng like any other CameraPosition2.
        if(position instanceof CameraState && (((CameraState)position).crs==null || ((CameraState)position).crs.isEmpty())){
            return ((CameraState)position).position;
        }
        GeoPoint t=position.getTarget();
        LatLng latLng=CrsPoint.toLatLng(t,context);
        return new com.amap.api.maps.model.CameraPosition(latLng,(float) position.getZoom(),(float) position.getTilt(),(float) position.getBearing());
    }

    @Override
    public double getBearing() {
        return position.bearing;
    }

    @Override
    public GeoPoint getTarget() {
        return new CrsPoint(position.target,crs);
    }

    @Override
    public double getZoom() {
        return position.zoom;
    }

    @Override
    public double getTilt() {
        return position.tilt;
    }

    @Override
    public boolean equals(Object obj) {
        if(this==obj)
            return true;
        // Exact class match, so a subclass instance never equals a CameraState.
        if(obj==null || CameraState.class != obj.getClass())
            return false;
        CameraState another = (CameraState) obj;
        if (this.position == null) {
            return another.position == null;
        }
        return this.position.equals(another.position);
    }

    @Override
    public int hashCode() {
        return position == null ? 0 : position.hashCode();
    }
}
