/*
 * Binds the generic sync entity base to AttendanceTime records and registers itself as a
 * ServiceHook. On each login it reads the sync key from a string resource and stores it in syncKey
 * before the base class login handler runs.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.AbstractSyncEntity;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ServiceHook;
import com.dranotix.android.patrol.R;

@MenuButtonInfo(api = ServiceHook.class)
public class AttendanceTimeSyncTask extends AbstractSyncEntity<AttendanceTime> {

    @Override
    public synchronized void onLogin(String username, String authToken) {
        this.syncKey = apiContext.getString(R.string.sync_tag_attendance_time);
        super.onLogin(username, authToken);
    }

    public AttendanceTimeSyncTask() {
        super(AttendanceTime.class);
    }

}
