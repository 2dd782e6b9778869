/*
 * Main-menu entry for reporting a hidden danger: registered as a ViewItem provider, it shows a
 * resource icon and label and loads a new HiddenDangerFragment from the host fragment when
 * clicked.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dranotix.android.patrol.HiddenDangerFragment;
import com.dranotix.android.patrol.R;

@ApiProvider(api = ViewItem.class, name = "HiddenDangerMainMenuButton")
public class HiddenDangerMenuButton extends AbstractViewListenerFragment {
    @Override
    public boolean isAuthorized() {
        // Needs POST on patrolHiddenDangers; the hidden dangers list button checks GET on the same
        // resource.
        return isAuthorized("patrolHiddenDangers", AuthChecker.HttpMethod.POST);
    }

    @Override
    public Bitmap getBitmap() {
        return decodeResource(R.mipmap.menu_hidden_danger);
    }

    @Override
    public String getLabel() {
        return getString(R.string.patrol_hidden_danger_menu);
    }

    @Override
    public String getName() {
        return "HiddenDangerMainMenuButton";
    }

    @Override
    public void onViewClick(Fragment fragment, View v) {
        AbstractApiFragment.loadFragment(fragment, new HiddenDangerFragment(), true);
    }
}
