/*
 * Synchronizes AttendanceSite entities through the ServiceHook API. On each login it loads the
 * attendance-site sync tag from resources into syncKey, then runs the inherited login step.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.AbstractSyncEntity;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ServiceHook;
import com.dranotix.android.patrol.R;

@MenuButtonInfo(api=ServiceHook.class)
public class AttendanceSiteSync extends AbstractSyncEntity<AttendanceSite> {

    public AttendanceSiteSync() {
        super(AttendanceSite.class);
    }

    @Override
    public synchronized void onLogin(String username, String authToken) {
        syncKey = apiContext.getString(R.string.sync_tag_attendance_site);
        super.onLogin(username, authToken);
    }
}
