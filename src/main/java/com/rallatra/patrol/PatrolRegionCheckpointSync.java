/*
 * Reacts to PatrolRanger records arriving during a sync by queuing follow-up downloads for the
 * signed-in ranger. init must run first: it records the connection's user ID as rangerId and
 * obtains the SyncRecordStore for the redirect URI. onRecordLoaded then acts only on the record
 * whose syncId equals that user ID. For it, it adds entries for its regions, its checkpoints and
 * the checkpoint records it signed in the last 24 hours.
 */
package com.rallatra.patrol;

import android.net.Uri;

import com.apps.lifecycle.AbstractEntitySyncListener;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.Connection;
import com.apps.lifecycle.DataStore;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.RecordStoreFactory;
import com.apps.lifecycle.SyncRecordStore;
import com.dranotix.android.patrol.R;

import java.sql.Timestamp;
import java.util.UUID;

import org.sqlite.database.SQLException;

public class PatrolRegionCheckpointSync
        extends AbstractEntitySyncListener<PatrolRanger> {
    public SyncRecordStore syncWriter;
    public UUID rangerId;
    public PatrolRegionCheckpointSync() {
        super(PatrolRanger.class);
    }

    @Override
    public void init(ApiImplContext context, Uri redirectUri,
            Connection request, DataStore collection) {
        super.init(context, redirectUri, request, collection);
        this.rangerId = request.getRequest().getUserId();
        if (null != context) {
            RecordStoreFactory storeFactory
                    = context.getApi(RecordStoreFactory.class);
            if (null != storeFactory) {
                this.syncWriter
                        = storeFactory.getRecordStore(redirectUri);
            }
        }
    }

    @Override
    public void onRecordLoaded(long changeId, PatrolRanger record) {
        // Nothing is queued without a record store or a user ID, or for any other ranger's record.
        if (null == syncWriter) {
            return;
        }
        if (null == rangerId) {
            return;
        }
        if (!rangerId.equals(record.syncId)) {
            return;
        }
        // Each insert has its own try block, so a failure on one entry is logged in debug mode and
        // the remaining entries are still attempted.
        try {
            syncWriter.insert(context.getString(R.string.sync_tag_patrol_region), changeId, null,
                    "patrolRangers", record.id,
                    "regions",
                    "patrolRegions");
        } catch (SQLException ex) {
            if (context.isDebugEnabled()) {
                context.debug(ex);
            }
        }
        try {
            syncWriter.insert(context.getString(R.string.sync_tag_patrol_checkpoint), changeId, null,
                    "patrolRangers", record.id,
                    "checkpoints",
                    "patrolCheckpoints");
        } catch (SQLException ex) {
            if (context.isDebugEnabled()) {
                context.debug(ex);
            }
        }
        // 最近24小时内的巡护打卡记录
        Timestamp from = new Timestamp(System.currentTimeMillis() - 86400 * 1000);
        Timestamp to = new Timestamp(System.currentTimeMillis());
        Query request = this.context.getService(Query.class)
                .and("signature", Query.Condition.Operator.EQ, rangerId)
                .and("timestamp", Query.Condition.Operator.GTE, from)
                .and("timestamp", Query.Condition.Operator.LTE, to);
        try {
            // This entry carries no change ID and is selected by the query's condition and sort
            // order rather than by the ranger record's ID.
            syncWriter.insert(context.getString(R.string.sync_tag_patrol_checkpoint_record), null, null,
                    "patrolCheckpointRecords", request.getCondition(), request.getSortOrder());
        } catch (SQLException ex) {
            if (context.isDebugEnabled()) {
                context.debug(ex);
            }
        }
    }
}
