/*
 * Bundles an AMap VisibleRegion with its CRS tag and a Context in final fields; ProjectionHelper
 * creates it tagged "GCJ02:1".
 */
package com.eldatec.aars.amap;

import android.content.Context;

import com.amap.api.maps.model.VisibleRegion;

public class VisibleRegionInfo {
    public final VisibleRegion region;
    public final String crs;
    public final Context context;

    public VisibleRegionInfo(VisibleRegion region,String crs,Context context) {
        this.region=region;
        this.crs=crs;
        this.context=context;
    }
}
