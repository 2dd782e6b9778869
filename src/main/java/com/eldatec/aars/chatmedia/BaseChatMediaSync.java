/*
 * Service hook that syncs BaseChatMedia entities, using the chat-media sync tag from resources as
 * its sync key.
 */
package com.eldatec.aars.chatmedia;

import com.apps.lifecycle.AbstractSyncEntity;
import com.apps.lifecycle.ApiImpl;
import com.apps.lifecycle.ServiceHook;
import com.dranotix.android.im.R;

@ApiImpl(api = ServiceHook.class)
public class BaseChatMediaSync extends AbstractSyncEntity<BaseChatMedia> {

    public BaseChatMediaSync() {
        super(BaseChatMedia.class);
    }

    @Override
    public synchronized void onLogin(String syncKey, String serverAddr) {
        // The field is replaced with the resource tag before the parent login runs; the syncKey
        // parameter is still passed on unchanged.
        super.syncKey = apiContext.getString(R.string.sync_tag_base_chat_media);
        super.onLogin(syncKey, serverAddr);
    }

}
