/*
 * Main-menu entry that opens the hidden dangers list; as a ViewItem provider it supplies a
 * resource icon and label and, on click, loads a new HiddenDangersFragment from the host fragment.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dranotix.android.patrol.HiddenDangersFragment;
import com.dranotix.android.patrol.R;

@ApiProvider(api = ViewItem.class, name = "HiddenDangersMainMenuButton")
public class HiddenDangersMenuButton extends AbstractViewListenerFragment {
    @Override
    public boolean isAuthorized() {
        // Read access (GET) on patrolHiddenDangers is what this entry checks.
        return isAuthorized("patrolHiddenDangers", AuthChecker.HttpMethod.GET);
    }

    @Override
    public Bitmap getBitmap() {
        return decodeResource(R.mipmap.menu_hidden_dangers);
    }

    @Override
    public String getLabel() {
        return getString(R.string.patrol_hidden_dangers_menu);
    }

    @Override
    public String getName() {
        // Same string as the name in the ApiProvider annotation.
        return "HiddenDangersMainMenuButton";
    }

    @Override
    public void onViewClick(Fragment fragment, View v) {
        AbstractApiFragment.loadFragment(fragment, new HiddenDangersFragment(), true);
    }
}
