/*
 * Menu item that opens the spatial reference system manager. It is registered as a ViewItem under
 * the name that getName returns. A click pushes a new SrsManagerFragment from the given fragment.
 * It appears only when the POST permission check passes.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dranotix.android.gnss.R;

@ApiImplementation(api = ViewItem.class, name = "SrsmManagerMenuButton")
public class SrsmManagerMenuButton extends AbstractViewListenerFragment {

    @Override
    public String getLabel() {
        return getString(R.string.reference_System_Manager);
    }

    @Override
    public Bitmap getBitmap() {
        return decodeResource(R.mipmap.map_srsm_manager);
    }

    @Override
    public void onViewClick(Fragment fragment, View view) {
        // Each click creates a fresh manager fragment.
        AbstractApiFragment.loadFragment(fragment, new SrsManagerFragment(), true);
    }

    @Override
    public boolean isAuthorized() {
        return isAuthorized("androidSpatialReferenceManager", AuthChecker.HttpMethod.POST);
    }

    @Override
    public String getName() {
        return "SrsmManagerMenuButton";
    }
}
