/*
 * Main-menu entry that opens the alarm list: registered as a ViewItem provider, it takes its icon
 * and label from resources and loads a new AlarmsFragment from the host fragment when clicked.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dranotix.android.patrol.AlarmsFragment;
import com.dranotix.android.patrol.R;

@ApiProvider(api = ViewItem.class, name = "g.AlarmsMainMenuButton")
public class AlarmsMenuButton extends AbstractViewListenerFragment {
    @Override
    public boolean isAuthorized() {
        // Read access (GET) on patrolAlarms is enough to authorize this entry.
        return isAuthorized("patrolAlarms", AuthChecker.HttpMethod.GET);
    }

    @Override
    public Bitmap getBitmap() {
        return decodeResource(R.mipmap.menu_alarms);
    }

    @Override
    public String getLabel() {
        return getString(R.string.alarms_title);
    }

    @Override
    public String getName() {
        // Same string as the name in the ApiProvider annotation.
        return "g.AlarmsMainMenuButton";
    }

    @Override
    public void onViewClick(Fragment fragment, View v) {
        AbstractApiFragment.loadFragment(fragment, new AlarmsFragment(), true);
    }
}
