/*
 * Keeps local PatrolHiddenDangerDeal rows in step with change notices from the EntityStore2
 * message stream. After login it subscribes one observer, which passes on only messages named
 * "patrolHiddenDangerDeals". onNoticeUpdated then marks the row deleted, or marks it disabled and
 * removed, or queues a sync record to fetch the deal. Logout unsubscribes that same observer
 * instance.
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
public class HiddenDangerDealTask extends AbstractSyncEntity<PatrolHiddenDangerDeal> {
    public EntityStore2 noticeManager;
    /**
     * Kept in a field so that subscribe and unsubscribe receive the same object.
     */
    public EntityStore2.EntityCallback noticeObserver = (entity) -> onSystemMessage((EntityStore2.Entity) entity);

    private void onSystemMessage(EntityStore2.Entity entity) {
        MessageEntity msgEntity = MessageEntity.from(entity);
        if (msgEntity != null && "patrolHiddenDangerDeals".equals(msgEntity.getName())) {
            Log.e("MsgEntity", "PatrolHiddenDangerDealTask msgEntity >" + msgEntity.getName());
            onNoticeUpdated(msgEntity);
        }
    }

    /**
     * Writes enabled = false for the row with this syncId, then calls store.markDeleted on its id;
     * a deal not stored locally is left alone. The markDeleted call runs even when the update
     * threw.
     */
    private void markEnabled(UUID id) {
        final PatrolHiddenDangerDeal deal = store.findBy("syncId", id);

        if (deal == null)
            return;

        deal.enabled = false;
        try {
            store.update(deal, "enabled");
        } catch (SQLException ex) {
            if (apiContext.isDebugEnabled())
                apiContext.debug(ex);
        }

        store.markDeleted(deal.id);
    }

    /**
     * Sets deleted = true and persists only that column, then calls store.markDeleted; this last
     * step runs even when the update failed.
     */
    private void markDeleted(UUID id) {
        final PatrolHiddenDangerDeal equipment = store.findBy("syncId", id);

        if (equipment == null)
            return;

        equipment.deleted = true;
        try {
            store.update(equipment, "deleted");
        } catch (SQLException ex) {
            if (apiContext.isDebugEnabled())
                apiContext.debug(ex);
        }

        store.markDeleted(equipment.id);
    }

    /**
     * Inserts a sync record with the hidden-danger-deal tag for URI "patrolHiddenDangerDeals",
     * passing the syncId. Insert failures are only logged, and only in debug mode.
     */
    private void requestDeal(UUID id) {

        try {
            recordStore.insert(apiContext.getString(R.string.sync_tag_patrol_hidden_danger_deal), null, null, "patrolHiddenDangerDeals", id);
        } catch (SQLException ex) {
            if (apiContext.isDebugEnabled())
                apiContext.debug(ex);
        }
    }

    /**
     * Deleted takes precedence over disabled, so a notice that is both goes only through
     * markDeleted. Only a notice that is neither causes a fetch. A notice without an id is dropped
     * after the debug log.
     */
    public void onNoticeUpdated(MessageEntity msgEntity) {
        if (apiContext.isDebugEnabled())
            apiContext.debug("SystemNotice " + msgEntity.getId() + " update by " + msgEntity.getEvent());
        final UUID syncId = msgEntity.getId();
        if (syncId == null)
            return;

        if (msgEntity.getDeleted()) {
            markDeleted(syncId);
        } else if (!msgEntity.getEnabled()) {
            markEnabled(syncId);
        } else {
            requestDeal(syncId);
        }
    }

    @Override
    public synchronized void onLogin(String username, String authToken) {
        // The sync tag is stored before super.onLogin, so it is already in place while the base
        // login runs. The EntityStore2 lookup is done once and kept across logins.
        super.syncKey = apiContext.getString(R.string.sync_tag_patrol_hidden_danger_deal);
        super.onLogin(username, authToken);
        if (noticeManager == null)
            noticeManager = apiContext.getApi(EntityStore2.class);

        if (noticeManager != null) {
            noticeManager.subscribe(noticeObserver);
            if (apiContext.isDebugEnabled())
                apiContext.debug("system notice register observer for systemMessage succeed!");
        } else if (apiContext.isDebugEnabled())
            apiContext.debug("system notice register observer for systemMessage failed!");
    }

    @Override
    public void onLogout(String username, String authToken) {
        super.onLogout(username, authToken);
        if (noticeManager != null)
            noticeManager.unsubscribe(noticeObserver);
    }

    public HiddenDangerDealTask() {
        super(PatrolHiddenDangerDeal.class, true);
    }

}
