/*
 * Info-window button that opens the spatial reference system manager. Its label and tooltip are
 * the same string. A click first runs the base handler, then pushes a new SrsManagerFragment from
 * the map container's fragment. It is shown only when the POST permission check passes.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.view.View;

import com.dranotix.android.gnss.R;

@ApiImplementation(api = InfoWindow.class, name = "SpatialReferenceSystemViewButton")
public class SrsViewButton extends ViewEventAdapter {

    @Override
    public String getLabel() {
        return getString(R.string.reference_System_Manager);
    }

    @Override
    public String getToolTip() {
        return getString(R.string.reference_System_Manager);
    }

    @Override
    public String getName() {
        return "SpatialReferenceSystemViewButton";
    }

    @Override
    public Bitmap getBitmap() {
        return decodeResource(R.mipmap.map_srsm_manager);
    }

    @Override
    public void onViewClick(MapContainer mapDisplay, View view) {
        // The base handler runs before the new fragment is loaded.
        super.onViewClick(mapDisplay, view);
        SrsManagerFragment fragment = new SrsManagerFragment();
        AbstractApiFragment.loadFragment(mapDisplay.getFragment(), fragment, true);
    }

    @Override
    public boolean isAuthorized() {
        // Uses the same permission key as the menu button for this manager.
        return isAuthorized("androidSpatialReferenceManager", AuthChecker.HttpMethod.POST);
    }
}
