/*
 * Sets the organization sync key from a string resource on each login, then runs the inherited
 * login handling.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.ApiImpl;
import com.apps.lifecycle.ServiceHook;
import com.apps.lifecycle.AbstractSyncEntity;
import com.dranotix.android.patrol.R;

@ApiImpl(api=ServiceHook.class)
public class OrganizationSyncTask extends AbstractSyncEntity<BaseOrg> {
    public OrganizationSyncTask() {
        super(BaseOrg.class);
    }

    @Override
    public synchronized void onLogin(String username, String authToken) {
        // Set before super.onLogin so the key is already in place when the inherited login runs.
        this.syncKey = this.apiContext.getString(R.string.sync_tag_base_org);
        super.onLogin(username, authToken);
    }
}
