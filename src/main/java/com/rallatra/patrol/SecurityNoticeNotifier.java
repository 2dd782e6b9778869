/*
 * A sync entity for SecurityUserNotice records, registered as a ServiceHook. On each login it sets
 * the sync key from a string resource, then leaves the rest of the login to the base class.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.AbstractSyncEntity;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ServiceHook;
import com.dranotix.android.patrol.R;

@MenuButtonInfo(api = ServiceHook.class)
public class SecurityNoticeNotifier extends AbstractSyncEntity<SecurityUserNotice> {
    @Override
    public synchronized void onLogin(String username, String authToken) {
        syncKey= apiContext.getString(R.string.sync_tag_security_user_notice);
        super.onLogin(username, authToken);
    }

    public SecurityNoticeNotifier() {
        super(SecurityUserNotice.class,true);
    }

}
