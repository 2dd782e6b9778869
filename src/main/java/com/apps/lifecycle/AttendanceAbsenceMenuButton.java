/*
 * Main-menu entry for recording an attendance absence: it is offered as a ViewItem provider, takes
 * its icon and label from resources, and loads a new AttendanceAbsenceFragment from the host
 * fragment on click.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dranotix.android.patrol.AttendanceAbsenceFragment;
import com.dranotix.android.patrol.R;

@ApiProvider(api = ViewItem.class, name = "c.AttendanceAbsenceMainMenuButton")
public class AttendanceAbsenceMenuButton extends AbstractViewListenerFragment{
    @Override
    public boolean isAuthorized() {
        // Needs POST on attendanceAbsences, the write right, while the absence list button needs
        // only GET.
        return isAuthorized("attendanceAbsences", AuthChecker.HttpMethod.POST);
    }

    @Override
    public Bitmap getBitmap() {
        return decodeResource(R.mipmap.menu_attendance);
    }

    @Override
    public String getLabel() {
        return getString(R.string.attendance_absence_title);
    }

    @Override
    public String getName() {
        return "c.AttendanceAbsenceMainMenuButton";
    }

    @Override
    public void onViewClick(Fragment fragment, View v) {
        AbstractApiFragment.loadFragment(fragment, new AttendanceAbsenceFragment(), true);
    }
}
