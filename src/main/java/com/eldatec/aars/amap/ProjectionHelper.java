/*
 * Answers screen-to-map, camera and visible-region queries against the delegate's current AMap.
 * Each method reads mapHolder.map at call time and returns null when the map, its projection or
 * the query result is missing, so callers must handle null. Every result is tagged "GCJ02:1".
 */
package com.eldatec.aars.amap;

import android.content.Context;
import android.graphics.Point;

import com.amap.api.maps.AMap;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.VisibleRegion;
import com.apps.lifecycle.GeoPoint;
import com.apps.lifecycle.CameraPosition2;
import com.apps.lifecycle.Projection2;

import java.security.InvalidParameterException;

public class ProjectionHelper implements Projection2 {
    public final AmapMapDelegate mapHolder;
    public final String crs;
    public final Context context;

    public ProjectionHelper(AmapMapDelegate mapholder,String crs,Context context){
        // A null delegate is rejected up front with InvalidParameterException; a delegate whose
        // map is still null is allowed.
        if(mapholder==null)
            throw new InvalidParameterException();
        this.mapHolder =mapholder;
        this.crs=crs;
        this.context=context;
    }

    @Override
    public GeoPoint fromScreen(float x, float y) {
        AMap map = this.mapHolder.map;
        if(map==null)return null;
        Projection projection = map.getProjection();
        if(projection==null)
            return null;
        // Screen coordinates are truncated to whole pixels, e.g. (10.9, 4.2) becomes (10, 4).
        LatLng latLng= projection.fromScreenLocation(new Point((int)x,(int)y));
        if(latLng==null)
            return null;
        return new CrsPoint(latLng,"GCJ02:1");
    }

    @Override
    public CameraPosition2 getCameraPosition() {
        AMap map = this.mapHolder.map;
        if(map==null)return null;
        com.amap.api.maps.model.CameraPosition position = map.getCameraPosition();
        if(position==null)
            return null;
        return new CameraState(position,"GCJ02:1");
    }

    @Override
    public VisibleRegionInfo getVisibleRegion() {
        AMap map = this.mapHolder.map;
        if(map==null)return null;
        Projection projection= map.getProjection();
        if(projection==null)
            return null;
        VisibleRegion region=projection.getVisibleRegion();
        if(region==null)
            return null;
        return new VisibleRegionInfo(region,"GCJ02:1",this.context);
    }
}
