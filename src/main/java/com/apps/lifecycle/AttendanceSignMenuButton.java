/*
 * Main-menu entry for attendance sign-in: it is a ViewItem provider with a resource icon and
 * label, and a click loads a new AttendanceSignFragment from the host fragment.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dranotix.android.patrol.AttendanceSignFragment;
import com.dranotix.android.patrol.R;

@ApiProvider(api = ViewItem.class, name = "b.AttendanceSignMainMenuButton")
public class AttendanceSignMenuButton extends AbstractViewListenerFragment {
    @Override
    public boolean isAuthorized() {
        // Checks POST on attendanceRecords, a different resource from the one the absence and
        // leave entries check.
        return isAuthorized("attendanceRecords", AuthChecker.HttpMethod.POST);
    }

    @Override
    public Bitmap getBitmap() {
        return decodeResource(R.mipmap.menu_attendance_sign);
    }

    @Override
    public String getLabel() {
        return getString(R.string.main_menu_attendance_label);
    }

    @Override
    public String getName() {
        // Same string as the name in the ApiProvider annotation.
        return "b.AttendanceSignMainMenuButton";
    }

    @Override
    public void onViewClick(Fragment fragment, View v) {
        AbstractApiFragment.loadFragment(fragment, new AttendanceSignFragment(), true);
    }
}
