/*
 * Sync listener for SystemNotice records. init obtains the SyncRecordStore for the given image
 * URI. Each loaded notice is then recorded there under the system-notice sync tag and its
 * changeId, linking the notice id to baseHumans. SQL errors are only logged in debug mode.
 */
package com.rallatra.patrol;

import android.net.Uri;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.Connection;
import com.apps.lifecycle.AbstractEntitySyncListener;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.RecordStoreFactory;
import com.apps.lifecycle.DataStore;
import com.dranotix.android.patrol.R;

import org.sqlite.database.SQLException;

public class SystemNoticeSync extends AbstractEntitySyncListener<SystemNotice> {

    public SyncRecordStore syncManager;

    public SystemNoticeSync() {
        super(SystemNotice.class);
    }

    @Override
    public void init(ApiImplContext context, Uri imageUri, Connection connectionInfo, DataStore dataStore) {
        super.init(context, imageUri, connectionInfo, dataStore);
        this.syncManager = context.getApi(RecordStoreFactory.class).getRecordStore(imageUri);
    }

    @Override
    public void onRecordLoaded(long changeId, SystemNotice entity) {
        // Without a record store, loaded notices are not recorded at all.
        if (syncManager == null) {
            return;
        }
        try {
            String syncKey = context.getString(R.string.sync_tag_system_notice);
            Long entityId = entity.id;
            String targetPath = "systemNotices";
            // The record is keyed by the notice sync tag and its changeId, and it links the
            // notice id to the baseHumans entity path.
            syncManager.insert(syncKey, changeId, null, targetPath, entityId, "humans", "baseHumans");
        } catch (SQLException e) {
            // Outside debug mode the SQLException is discarded, and onRecordLoaded returns
            // normally.
            if (context.isDebugEnabled()) {
                context.debug(e);
            }
        }
    }
}
