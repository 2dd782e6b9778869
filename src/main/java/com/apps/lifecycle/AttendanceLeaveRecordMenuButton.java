/*
 * Main-menu entry for filing a leave record: registered as a ViewItem provider, it shows a
 * resource icon and label and, on click, loads a new AttendanceLeaveRecordFragment from the host
 * fragment.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dranotix.android.patrol.AttendanceLeaveRecordFragment;
import com.dranotix.android.patrol.R;

@ApiProvider(api = ViewItem.class, name = "c.AttendanceLeaveRecordMainMenuButton")
public class AttendanceLeaveRecordMenuButton extends AbstractViewListenerFragment {
    @Override
    public boolean isAuthorized() {
        // Authorized only when the inherited check grants POST on attendanceLeaveRecords; the
        // leave list button asks for GET on the same resource.
        return isAuthorized("attendanceLeaveRecords", AuthChecker.HttpMethod.POST);
    }

    @Override
    public Bitmap getBitmap() {
        return decodeResource(R.mipmap.menu_attendance_leave);
    }

    @Override
    public String getLabel() {
        return getString(R.string.attendance_leave_record_title);
    }

    @Override
    public String getName() {
        return "c.AttendanceLeaveRecordMainMenuButton";
    }

    @Override
    public void onViewClick(Fragment fragment, View v) {
        AbstractApiFragment.loadFragment(fragment, new AttendanceLeaveRecordFragment(), true);
    }
}
