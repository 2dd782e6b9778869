/*
 * Main-menu entry that opens the patrol alarm screen: registered as a ViewItem provider, it takes
 * its icon and label from resources and, on click, loads a new AlarmFragment from the host
 * fragment.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dranotix.android.patrol.AlarmFragment;
import com.dranotix.android.patrol.R;

@ApiProvider(api = ViewItem.class, name = "f.AlarmMainMenuButton")
public class AlarmMenuButton extends AbstractViewListenerFragment {
    @Override
    public boolean isAuthorized() {
        // Asks for POST on patrolAlarms, where the alarm list buttons ask only for GET.
        return isAuthorized("patrolAlarms", AuthChecker.HttpMethod.POST);
    }

    @Override
    public Bitmap getBitmap() {
        return decodeResource(R.mipmap.menu_patrol_alarm);
    }

    @Override
    public String getLabel() {
        return getString(R.string.patrol_alarm_menu);
    }

    @Override
    public String getName() {
        return "f.AlarmMainMenuButton";
    }

    @Override
    public void onViewClick(Fragment fragment, View v) {
        AbstractApiFragment.loadFragment(fragment, new AlarmFragment(), true);
    }
}
