package com.rallatra.patrol;

import com.apps.lifecycle.ApiImpl;
import com.apps.lifecycle.LoginListener;
import com.apps.lifecycle.SyncTask;
import com.dranotix.android.patrol.R;

@ApiImpl(api=LoginListener.class)
public class OrganizationSyncTask extends SyncTask<BaseOrg> {
    public OrganizationSyncTask() {
        super(BaseOrg.class);
    }

    @Override
    public synchronized void onLogin(String tag, String key) {
        // The sync key is set before super.onLogin runs, so the base login handling already uses
        // it.
        this.syncKey = this.apiContext.getString(R.string.sync_tag_base_org);
        super.onLogin(tag, key);
    }
}
