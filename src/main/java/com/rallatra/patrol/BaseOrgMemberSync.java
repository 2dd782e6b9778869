/*
 * Registers synchronisation of BaseOrgMember entities: on login it sets the sync key from a string
 * resource and then passes the credentials to the base class.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.AbstractSyncEntity;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ServiceHook;
import com.dranotix.android.patrol.R;

@MenuButtonInfo(api = ServiceHook.class)
public class BaseOrgMemberSync extends AbstractSyncEntity<BaseOrgMember> {

    @Override
    public synchronized void onLogin(String username, String authToken) {
        this.syncKey = apiContext.getString(R.string.sync_tag_base_org_member);

        super.onLogin(username, authToken);

    }

    public BaseOrgMemberSync() {
        // Passes true as the base class's second constructor argument, which the attendance-leave
        // sync does not.
        super(BaseOrgMember.class, true);
    }
}
