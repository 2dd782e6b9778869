/*
 * Sync entity for AttendanceRecord that sets its sync key from a string resource at login before
 * handing off to the base login.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.AbstractSyncEntity;
import com.apps.lifecycle.ServiceHook;
import com.dranotix.android.patrol.R;

@MenuButtonInfo(api = ServiceHook.class)
public class AttendanceRecordSync extends AbstractSyncEntity<AttendanceRecord> {
    public AttendanceRecordSync() {
        super(AttendanceRecord.class);
    }

    @Override
    public synchronized void onLogin(String username, String authToken) {
        // Set before delegating, so the key is already in place when the base login runs.
        this.syncKey = apiContext.getString(R.string.sync_tag_attendance_record);
        super.onLogin(username, authToken);
    }
}
