/*
 * Registers synchronisation of PatrolRegion entities: the sync key is set from a string resource
 * before the base class handles the login.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.AbstractSyncEntity;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ServiceHook;
import com.dranotix.android.patrol.R;

@MenuButtonInfo(api = ServiceHook.class)
public class PatrolRegionSync extends AbstractSyncEntity<PatrolRegion> {

    @Override
    public synchronized void onLogin(String username, String authToken) {
        this.syncKey = apiContext.getString(R.string.sync_tag_patrol_region);
        super.onLogin(username, authToken);
    }

    public PatrolRegionSync() {
        // Passes true as the base constructor's second argument.
        super(PatrolRegion.class, true);
    }
}
