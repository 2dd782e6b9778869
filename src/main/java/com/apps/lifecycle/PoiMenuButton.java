/*
 * Main-menu item that opens PoiFragment, shown only to users allowed to POST to patrolPois; it
 * shares its label and permission with PoiMapViewButton.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dranotix.android.patrol.PoiFragment;
import com.dranotix.android.patrol.R;

@ButtonInfo(name = "i.PoiMainMenuButton", api = ViewItem.class)
public class PoiMenuButton extends AbstractViewListenerFragment {

    @Override
    public String getName() {
        return "i.PoiMainMenuButton";
    }

    @Override
    public Bitmap getBitmap() {
        return decodeResource(R.mipmap.menu_poi);
    }

    @Override
    public String getLabel() {
        return getString(R.string.main_menu_poi_label);
    }

    @Override
    public boolean isAuthorized() {
        // Uses the same permission check as the map button, so the two entries appear together.
        return isAuthorized("patrolPois", AuthChecker.HttpMethod.POST);
    }

    @Override
    public void onViewClick(Fragment fragment, View view) {
        AbstractApiFragment.loadFragment(fragment, new PoiFragment(), true);
    }

}
