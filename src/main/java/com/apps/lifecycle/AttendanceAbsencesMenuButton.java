/*
 * Main-menu entry that opens the list of attendance absence records; as a ViewItem provider it
 * gives a resource icon and label and loads a new AttendanceAbsencesFragment from the host
 * fragment when clicked.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dranotix.android.patrol.AttendanceAbsencesFragment;
import com.dranotix.android.patrol.R;

@ApiProvider(api = ViewItem.class, name = "d.AttendanceAbsencesMainMenuButton")
public class AttendanceAbsencesMenuButton extends AbstractViewListenerFragment {
    @Override
    public boolean isAuthorized() {
        // GET on attendanceAbsences is enough here; the entry for creating a single absence needs
        // POST instead.
        return isAuthorized("attendanceAbsences", AuthChecker.HttpMethod.GET);
    }

    @Override
    public Bitmap getBitmap() {
        return decodeResource(R.mipmap.menu_attendances);
    }

    @Override
    public String getLabel() {
        return getString(R.string.attendance_records);
    }

    @Override
    public String getName() {
        return "d.AttendanceAbsencesMainMenuButton";
    }

    @Override
    public void onViewClick(Fragment fragment, View v) {
        AbstractApiFragment.loadFragment(fragment, new AttendanceAbsencesFragment(), true);
    }
}
