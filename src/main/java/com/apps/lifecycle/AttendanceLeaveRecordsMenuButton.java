/*
 * Main-menu entry that opens the list of leave records; as a ViewItem provider it supplies a
 * resource icon and label and loads a new AttendanceLeaveRecordsFragment from the host fragment on
 * click.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dranotix.android.patrol.AttendanceLeaveRecordsFragment;
import com.dranotix.android.patrol.R;

@ApiProvider(api = ViewItem.class, name = "d.AttendanceLeaveRecordsMainMenuButton")
public class AttendanceLeaveRecordsMenuButton extends AbstractViewListenerFragment {
    @Override
    public boolean isAuthorized() {
        // Read access (GET) on attendanceLeaveRecords, the same resource the single leave record
        // entry checks with POST.
        return isAuthorized("attendanceLeaveRecords", AuthChecker.HttpMethod.GET);
    }

    @Override
    public Bitmap getBitmap() {
        return decodeResource(R.mipmap.menu_attendance_leaves);
    }

    @Override
    public String getLabel() {
        return getString(R.string.attendance_leave_records_title);
    }

    @Override
    public String getName() {
        return "d.AttendanceLeaveRecordsMainMenuButton";
    }

    @Override
    public void onViewClick(Fragment fragment, View v) {
        AbstractApiFragment.loadFragment(fragment, new AttendanceLeaveRecordsFragment(), true);
    }
}
