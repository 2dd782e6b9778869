/*
 * Main-menu item that opens PoisFragment, shown to users allowed to GET patrolPois.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dranotix.android.patrol.PoisFragment;
import com.dranotix.android.patrol.R;

@ButtonInfo(name = "j.PoisMainMenuButton", api = ViewItem.class)
public class PoisMenuButton extends AbstractViewListenerFragment {

    @Override
    public String getName() {
        return "j.PoisMainMenuButton";
    }

    @Override
    public Bitmap getBitmap() {
        return decodeResource(R.mipmap.menu_poies);
    }

    @Override
    public String getLabel() {
        return getString(R.string.main_menu_poies_label);
    }

    @Override
    public boolean isAuthorized() {
        // This entry needs only read access while the two PoiFragment entries need POST, so a
        // read-only user sees this entry alone.
        return isAuthorized("patrolPois", AuthChecker.HttpMethod.GET);
    }

    @Override
    public void onViewClick(Fragment fragment, View view) {
        AbstractApiFragment.loadFragment(fragment, new PoisFragment(), true);
    }
}
