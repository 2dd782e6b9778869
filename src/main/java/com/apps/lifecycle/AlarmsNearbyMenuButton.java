/*
 * Main-menu entry that opens the nearby-alarms screen; as a ViewItem provider it supplies a
 * resource icon and label and, on click, loads a new AlarmsNearbyFragment from the host fragment.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dranotix.android.patrol.AlarmsNearbyFragment;
import com.dranotix.android.patrol.R;

@ApiProvider(api = ViewItem.class, name = "AlarmsNearbyMainMenuButton")
public class AlarmsNearbyMenuButton extends AbstractViewListenerFragment {
    @Override
    public boolean isAuthorized() {
        return isAuthorized("patrolAlarms", AuthChecker.HttpMethod.GET);
    }

    @Override
    public Bitmap getBitmap() {
        // The icon comes from the drawable folder, not from mipmap like most menu icons here.
        return decodeResource(R.drawable.menu_alarm_nearby);
    }

    @Override
    public String getLabel() {
        return getString(R.string.menu_alarms_nearby);
    }

    @Override
    public String getName() {
        return "AlarmsNearbyMainMenuButton";
    }

    @Override
    public void onViewClick(Fragment fragment, View v) {
        AbstractApiFragment.loadFragment(fragment, new AlarmsNearbyFragment(), true);
    }
}
