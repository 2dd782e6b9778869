/*
 * Sync task for PatrolPoiDeal records that also listens to an EntityStore2 message feed. On login
 * it sets its sync key, looks up the message store and subscribes noticeObserver; on logout it
 * unsubscribes that same observer instance. Messages named patrolPoiDeals become local changes: a
 * deleted message marks the stored record deleted, a disabled one marks it disabled, and any other
 * queues a sync by inserting the record's id into recordStore.
 */
package com.rallatra.patrol;

import android.util.Log;

import com.apps.lifecycle.AbstractSyncEntity;
import com.apps.lifecycle.EntityStore2;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.MessageEntity;
import com.apps.lifecycle.ServiceHook;
import com.dranotix.android.patrol.R;

import java.util.UUID;

import org.sqlite.database.SQLException;

@MenuButtonInfo(api = ServiceHook.class)
public class PatrolPoiDealSyncTask extends AbstractSyncEntity<PatrolPoiDeal> {

    public EntityStore2 noticeManager;

    /**
     * Built once in the constructor so the instance passed to subscribe is the same one passed to
     * unsubscribe.
     */
    public EntityStore2.EntityCallback noticeObserver;

    public PatrolPoiDealSyncTask() {
        super(PatrolPoiDeal.class, true);
        this.noticeObserver = entity -> onSystemMessage((EntityStore2.Entity) entity);
    }

    @Override
    public synchronized void onLogin(String username, String authToken) {
        // The sync key has to be set before super.onLogin runs.
        this.syncKey = apiContext.getString(R.string.sync_tag_patrol_poi_deal);
        super.onLogin(username, authToken);
        // The store is looked up only until one is found; later logins reuse it and subscribe
        // again.
        if (this.noticeManager == null) {
            this.noticeManager = apiContext.getApi(EntityStore2.class);
        }
        if (this.noticeManager != null) {
            this.noticeManager.subscribe(this.noticeObserver);
            if (apiContext.isDebugEnabled()) {
                apiContext.debug("system notice register observer for systemMessage succeed!");
            }
        }
        else {
            if (apiContext.isDebugEnabled()) {
                apiContext.debug("system notice register observer for systemMessage failed!");
            }
        }
    }

    @Override
    public synchronized void onLogout(String username, String authToken) {
        super.onLogout(username, authToken);
        if (this.noticeManager != null) {
            this.noticeManager.unsubscribe(this.noticeObserver);
        }
    }

    private void onSystemMessage(EntityStore2.Entity entity) {
        MessageEntity msgEntity = MessageEntity.from(entity);
        if (msgEntity != null) {
            // Other message names are ignored, as are entities that MessageEntity.from returns
            // null for.
            if ("patrolPoiDeals".equals(msgEntity.getName())) {
                Log.e("MsgEntity", "PatrolPoiDealTask msgEntity >" + msgEntity.getName());
                this.onNoticeUpdated(msgEntity);
            }
        }
    }

    public void onNoticeUpdated(MessageEntity entity) {

        if (apiContext.isDebugEnabled()) {
            apiContext.debug("SystemNotice " + entity.getId() + " update by " + entity.getEvent());
        }

        // A message without an id cannot be matched to a local record, so it is dropped.
        UUID syncId = entity.getId();
        if (syncId == null) {
            return;
        }
        // Deletion is checked first, so a message that is both deleted and disabled is handled as
        // a delete.
        if (entity.getDeleted()) {
            markDeleted(syncId);
        }
        else if (!entity.getEnabled()) {
            markDisabled(syncId);
        }
        else {
            triggerSync(syncId);
        }
    }

    private void triggerSync(UUID syncId) {
        // Queues the record under the same sync tag that onLogin stores in syncKey, with the
        // patrolPoiDeals name and the record's syncId.
        recordStore.insert(apiContext.getString(R.string.sync_tag_patrol_poi_deal),
            null, null, "patrolPoiDeals", syncId);
    }

    private void markDeleted(UUID syncId) {
        PatrolPoiDeal record = this.store.findBy("syncId", syncId);
        // Does nothing when no local record has this syncId; markDisabled follows the same rule.
        if (record == null) {
            return;
        }
        record.deleted = true;
        // Only the deleted column is written. A SQLException is logged in debug mode and otherwise
        // swallowed, and store.markDeleted still runs.
        try {
            this.store.update(record, "deleted");
        } catch (SQLException e) {
            if (apiContext.isDebugEnabled()) {
                apiContext.debug(e);
            }
        }
        this.store.markDeleted(record.id);
    }

    private void markDisabled(UUID syncId) {
        PatrolPoiDeal record = this.store.findBy("syncId", syncId);
        if (record == null) {
            return;
        }
        record.enabled = false;
        try {
            this.store.update(record, "enabled");
        } catch (SQLException e) {
            if (apiContext.isDebugEnabled()) {
                apiContext.debug(e);
            }
        }
        // A disabled record goes through the same store.markDeleted call as a deleted one, after
        // its enabled flag is written.
        this.store.markDeleted(record.id);
    }
}
