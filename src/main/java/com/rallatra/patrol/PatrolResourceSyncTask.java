/*
 * Sync hook for PatrolResource entities, registered as a ServiceHook.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.AbstractSyncEntity;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ServiceHook;
import com.dranotix.android.patrol.R;

@MenuButtonInfo(api = ServiceHook.class)
public class PatrolResourceSyncTask extends AbstractSyncEntity<PatrolResource> {
    public PatrolResourceSyncTask() {
        super(PatrolResource.class, true);
    }

    @Override
    public synchronized void onLogin(String username, String authToken) {
        // syncKey is set from a string resource before super.onLogin runs, so it is in place for
        // that call; both steps happen under this object's lock.
        syncKey = apiContext.getString(R.string.sync_tag_patrol_resource);
        super.onLogin(username, authToken);
    }
}
