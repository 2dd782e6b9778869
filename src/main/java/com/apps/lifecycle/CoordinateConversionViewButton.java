/*
 * Map button, registered through its ButtonDescriptor for the InfoWindow API, that opens the
 * coordinate conversion screen. It uses coord_latlon as both tooltip and label and is authorized
 * only when the POST check on androidSpatialReferenceSetup passes.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.view.View;

import com.dranotix.android.gnss.R;

@ButtonDescriptor(name = "CoordinateConversionViewButton", api = InfoWindow.class)
public class CoordinateConversionViewButton extends ViewEventAdapter {
    @Override
    public String getName() {
        return "CoordinateConversionViewButton";
    }

    @Override
    public Bitmap getBitmap() {
        return decodeResource(R.mipmap.map_croold);
    }

    @Override
    public String getToolTip() {
        return getString(R.string.coord_latlon);
    }

    @Override
    public String getLabel() {
        return getString(R.string.coord_latlon);
    }

    @Override
    public boolean isAuthorized() {
        return isAuthorized("androidSpatialReferenceSetup", AuthChecker.HttpMethod.POST);
    }

    @Override
    public void onViewClick(MapContainer map, View view) {
        super.onViewClick(map, view);
        // A new fragment is created on each click, so no earlier CRS or file choice carries over.
        AbstractApiFragment.loadFragment(map.getFragment(), new CoordinateConversionFragment(), true);
    }
}
