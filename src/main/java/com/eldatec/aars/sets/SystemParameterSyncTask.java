/*
 * Sync hook for SystemParameter rows. On each login it loads its sync key from the
 * sync_tag_app_sets string resource before the base class handles the login, so that handling runs
 * with the key set.
 */
package com.eldatec.aars.sets;

import com.apps.lifecycle.AbstractSyncEntity;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ServiceHook;
import com.dranotix.android.sets.R;

@MenuButtonInfo(api = ServiceHook.class)
public class SystemParameterSyncTask extends AbstractSyncEntity<SystemParameter> {
    public SystemParameterSyncTask() {
        super(SystemParameter.class, true);
    }

    @Override
    public synchronized void onLogin(String clientId, String authCode) {
        this.syncKey = this.apiContext.getContext().getString(R.string.sync_tag_app_sets);
        super.onLogin(clientId, authCode);
    }
}
