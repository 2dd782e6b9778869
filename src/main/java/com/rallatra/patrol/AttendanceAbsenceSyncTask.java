/*
 * Keeps AttendanceAbsence records in sync through the AbstractSyncEntity base, and on each login
 * sets the sync key before handing the login to the base class.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.AbstractSyncEntity;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ServiceHook;
import com.dranotix.android.patrol.R;

@MenuButtonInfo(api = ServiceHook.class)
@SuppressWarnings({"WeakerAccess"})
public class AttendanceAbsenceSyncTask extends AbstractSyncEntity<AttendanceAbsence> {

    public AttendanceAbsenceSyncTask() {
        super(AttendanceAbsence.class);
    }

    @Override
    public synchronized void onLogin(String username, String authToken) {

        // The key is assigned before super.onLogin, so it is already in place when the base login
        // runs.
        syncKey = apiContext.getString(R.string.sync_tag_attendance_absence);
        super.onLogin(username, authToken);
    }
}
