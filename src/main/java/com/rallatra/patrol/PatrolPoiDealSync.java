/*
 * Reacts to each PatrolPoiDeal record loaded during sync by adding two entries to the record
 * store. One relates the deal's id to its media through "medium" and "patrolMedias", and the other
 * relates it to people through "humans" and "baseHumans", each under a tag read from string
 * resources. init must run first, because it obtains dealSaver for the sync key.
 */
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

public class PatrolPoiDealSync extends
        AbstractEntitySyncListener<PatrolPoiDeal> {
    public SyncRecordStore dealSaver;

    public PatrolPoiDealSync() {
        super(PatrolPoiDeal.class);
    }

    @Override
    public void onRecordLoaded(long changeId, PatrolPoiDeal deal) {
        // Before init, dealSaver is null and loaded records are ignored.
        if (dealSaver == null)
            return;
        try {
            // The two inserts sit in separate try blocks, so a SQLException on the media entry
            // still lets the people entry be tried; errors are only logged when debug is on.
            dealSaver.insert(context.getString(R.string.patrol_pois_media), changeId, null,
                    "patrolPoiDeals",
                    deal.id,
                    "medium",
                    "patrolMedias");
        } catch (SQLException sqle) {
            if (context.isDebugEnabled()) {
                context.debug(sqle);
            }
        }
        try {
            dealSaver.insert(context.getString(R.string.patrol_pois_human), changeId, null,
                    "patrolPoiDeals",
                    deal.id,
                    "humans",
                    "baseHumans");
        } catch (SQLException sqle) {
            if (context.isDebugEnabled()) {
                context.debug(sqle);
            }
        }
    }

    @Override
    public void init(ApiImplContext ctx, Uri key, Connection conn, DataStore dataStore) {
        super.init(ctx, key, conn, dataStore);
        dealSaver = ctx.getApi(RecordStoreFactory.class)
                .getRecordStore(key);
    }
}
