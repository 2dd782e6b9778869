/*
 * Sync hook for PatrolRestArea entities, whose sync key comes from a string resource at login.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.AbstractSyncEntity;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ServiceHook;
import com.dranotix.android.patrol.R;

@MenuButtonInfo(api = ServiceHook.class)
public class RestAreaSyncTask extends AbstractSyncEntity<PatrolRestArea> {

    public RestAreaSyncTask() {
        super(PatrolRestArea.class, true);
    }

    @Override
    public synchronized void onLogin(String username, String authToken) {
        // The key is assigned before delegating, so it is in place when the superclass login runs.
        syncKey = apiContext.getString(R.string.sync_tag_patrol_rest_area);
        super.onLogin(username, authToken);
    }
}
