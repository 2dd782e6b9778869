/*
 * Menu item that opens the coordinate conversion screen. It supplies a localized label and a menu
 * icon, and it is registered as a ViewItem implementation under the same name that getName
 * returns. A click pushes a new CoordinateConversionFragment from the hosting fragment. The item
 * is available only when the POST check for its permission key succeeds.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dranotix.android.gnss.R;

/**
 * The annotation name must stay equal to getName's return value so that both lookups find the same
 * item.
 */
@ApiImplementation(api = ViewItem.class, name = "a.CoodButton")
public class CoordinateConversionButton extends AbstractViewListenerFragment {

    @Override
    public String getLabel() {
        return getString(R.string.reference_System_coordinate_conversion);
    }

    @Override
    public Bitmap getBitmap() {
        return decodeResource(R.mipmap.menu_cooidinate);
    }

    @Override
    public void onViewClick(Fragment fragment, View view) {
        AbstractApiFragment.loadFragment(fragment, new CoordinateConversionFragment(), true);
    }

    @Override
    public boolean isAuthorized() {
        // The permission key is checked against the POST method only.
        return isAuthorized("androidCoordinateConversion", AuthChecker.HttpMethod.POST);
    }

    @Override
    public String getName() {
        return "a.CoodButton";
    }

}
