/*
 * Map info-window button that opens PoiFragment from the map's fragment, offered only when the
 * user may POST to patrolPois.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.view.View;

import com.dranotix.android.patrol.PoiFragment;
import com.dranotix.android.patrol.R;

@ButtonInfo(name = "PoiMainMapViewButton", api = InfoWindow.class)
public class PoiMapViewButton extends ViewEventAdapter {

    @Override
    public String getName() {
        return "PoiMainMapViewButton";
    }

    @Override
    public Bitmap getBitmap() {
        return decodeResource(R.drawable.main_map_poi);
    }

    @Override
    public String getLabel() {
        return getString(R.string.main_menu_poi_label);
    }

    @Override
    public String getToolTip() {
        return getString(R.string.PoiTips);
    }

    @Override
    public boolean isAuthorized() {
        return isAuthorized("patrolPois", AuthChecker.HttpMethod.POST);
    }

    @Override
    public void onViewClick(MapContainer holder, View view) {
        // Uses the fragment held by the map container, whereas the menu items receive their
        // fragment directly.
        AbstractApiFragment.loadFragment(holder.getFragment(), new PoiFragment(), true);
    }
}
