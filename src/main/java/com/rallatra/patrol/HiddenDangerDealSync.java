package com.rallatra.patrol;

import android.net.Uri;

import com.apps.lifecycle.AbstractEntitySyncListener;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.Connection;
import com.apps.lifecycle.DataStore;
import com.apps.lifecycle.RecordStoreFactory;
import com.apps.lifecycle.SyncRecordStore;
import com.dranotix.android.patrol.R;

import org.sqlite.database.SQLException;

/**
 * Hidden danger dealing process live cycle and synchronization listener.
 */
public class HiddenDangerDealSync extends AbstractEntitySyncListener<PatrolHiddenDangerDeal> {
    /**
     * Record store for the uri given to init.
     */
    public SyncRecordStore dao;

    /**
     * Create HiddenDangerDealSync instance.
     */
    public HiddenDangerDealSync() {
        super(PatrolHiddenDangerDeal.class);
    }

    @Override
    public void init(ApiImplContext context, Uri uri, Connection conn, DataStore store) {
        super.init(context, uri, conn, store);
        RecordStoreFactory factory = context.getApi(RecordStoreFactory.class);
        dao = factory.getRecordStore(uri);
    }

    @Override
    public void onRecordLoaded(long changeId, PatrolHiddenDangerDeal deal) {
        // dao stays null until init runs, so records loaded before then store no reference rows.
        if (dao == null) {
            return;
        }

        // save media reference
        try {
            // Each reference insert has its own try block, so a failed media insert does not stop
            // the human insert. Failures are reported only when debug is enabled.
            dao.insert(context.getString(R.string.patrol_hidden_media), changeId, null, "patrolHiddenDangerDeals", deal.id, "medium", "patrolMedias");
        }
        catch (SQLException e) {
            if (context.isDebugEnabled()) {
                context.debug(e);
            }
        }

        // save human reference
        try {
            // This links the deal id to baseHumans through the humans field, using the same
            // changeId as the media row.
            dao.insert(context.getString(R.string.patrol_hidden_human), changeId, null, "patrolHiddenDangerDeals", deal.id, "humans", "baseHumans");
        }
        catch (SQLException e) {
            if (context.isDebugEnabled()) {
                context.debug(e);
            }
        }
    }
}
