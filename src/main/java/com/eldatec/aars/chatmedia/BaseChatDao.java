/*
 * Listens to BaseChat entity events and, once initialised, reports each loaded chat record to a
 * sync record store obtained for the same data uri. init must run before onRecordLoaded does
 * anything; until then the notifier is null and loads are ignored.
 */
package com.eldatec.aars.chatmedia;

import android.net.Uri;

import com.apps.lifecycle.AbstractEntitySyncListener;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.Connection;
import com.apps.lifecycle.DataStore;
import com.apps.lifecycle.RecordStoreFactory;
import com.apps.lifecycle.SyncRecordStore;
import com.dranotix.android.im.R;

public class BaseChatDao extends AbstractEntitySyncListener<BaseChat> {

    public SyncRecordStore notifier;

    @Override
    public void onRecordLoaded(long version, BaseChat chat){
        SyncRecordStore notifier = this.notifier;
        if (notifier == null)
            return;
        // Records the chat under the base-chat sync tag and version, together with its medium link
        // to the baseChatMedias entities, the same pairing as the labelMap entry in BaseChatTable.
        notifier.insert(context.getString(R.string.sync_tag_base_chat), Long.valueOf(version), null, "baseChats",
                chat.id.longValue(), "medium", "baseChatMedias");
    }

    public BaseChatDao() {
        super(BaseChat.class);
    }

    @Override
    public void init(ApiImplContext context, Uri uri, Connection connection, DataStore store) {
        // The parent listener is set up first; the notifier is then fetched for the same uri.
        super.init(context, uri, connection, store);
        notifier = context.getApi(RecordStoreFactory.class).getRecordStore(uri);
    }
}
