/*
 * Service hook that syncs BaseChat entities under the base-chat sync tag, the same tag BaseChatDao
 * uses when reporting loaded records.
 */
package com.eldatec.aars.chatmedia;

import com.apps.lifecycle.AbstractSyncEntity;
import com.apps.lifecycle.ApiImpl;
import com.apps.lifecycle.ServiceHook;
import com.dranotix.android.im.R;

@ApiImpl(api = ServiceHook.class)
public class BaseChatSync extends AbstractSyncEntity<BaseChat> {

    public BaseChatSync() {
        super(BaseChat.class);
    }

    @Override
    public synchronized void onLogin(String syncKey, String serverAddr) {
        // Sets the inherited key from resources first; the caller's syncKey argument still goes to
        // the parent login as given.
        super.syncKey = apiContext.getString(R.string.sync_tag_base_chat);
        super.onLogin(syncKey, serverAddr);
    }

}
