/*
 * Listens for loaded SecurityResource records and writes an entry for each one into the record
 * store tied to the listener's URI.
 */
package com.eldatec.aars.auth;

import android.net.Uri;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.Connection;
import com.apps.lifecycle.AbstractEntitySyncListener;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.RecordStoreFactory;
import com.apps.lifecycle.DataStore;

public class SecurityResourceNotifier extends AbstractEntitySyncListener<SecurityResource> {

    public SyncRecordStore notifier;

    public SecurityResourceNotifier() {
        super(SecurityResource.class);
    }

    /**
     * init must run before onRecordLoaded. Until then, or if the factory returns no store,
     * notifier stays null and loaded records are skipped.
     */
    @Override
    public void init(ApiImplContext context, Uri uri, Connection connection, DataStore dataStore) {
        super.init(context, uri, connection, dataStore);
        notifier = context.getApi(RecordStoreFactory.class).getRecordStore(uri);
    }

    @Override
    public void onRecordLoaded(long eventId, SecurityResource msg) {
        if (notifier == null) return;

        // Passes the event id and the resource's id, along with the authorities field and the
        // securityAuthorities name used in SecurityResourceTable's labelMap.
        notifier.insert("securityResources", eventId, null,
                "securityResources", msg.id, "authorities", "securityAuthorities");
    }
}
