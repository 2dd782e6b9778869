/*
 * Registers synchronisation of AttendanceLeaveRecord entities: each login first sets the sync key
 * from a string resource, then passes the credentials to the base class.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.AbstractSyncEntity;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ServiceHook;
import com.dranotix.android.patrol.R;

@MenuButtonInfo(api = ServiceHook.class)
public class AttendanceLeaveSync extends AbstractSyncEntity<AttendanceLeaveRecord> {

    @Override
    public synchronized void onLogin(String username, String authToken) {
        // The key is assigned before the base login runs, so the base class already sees it.
        this.syncKey = apiContext.getString(R.string.sync_tag_attendance_leave_record);

        super.onLogin(username, authToken);

    }

    public AttendanceLeaveSync() {
        super(AttendanceLeaveRecord.class);
    }
}
