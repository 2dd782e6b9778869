/*
 * Syncs PatrolAlarmDeal records and reacts to pushed messages about them. On login it sets the
 * sync key, runs the base login, then subscribes noticeObserver to the EntityStore2 API, and
 * logout unsubscribes it. A message named "patrolAlarmDeals" raises a system notification. Then,
 * going by the message's flags, it marks the matching local row deleted, disables it, or queues a
 * sync task for its id in recordStore.
 */
package com.rallatra.patrol;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.apps.lifecycle.AbstractSyncEntity;
import com.apps.lifecycle.EntityStore2;
import com.apps.lifecycle.MessageEntity;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ServiceHook;
import com.dranotix.android.patrol.R;

import java.util.UUID;

import org.sqlite.database.SQLException;

@MenuButtonInfo(api = ServiceHook.class)
@SuppressWarnings({"rawtypes", "WeakerAccess"})
public class PatrolAlarmDealTask extends AbstractSyncEntity<PatrolAlarmDeal> {

    // Fetched on the first login that finds it and kept afterwards. Logout unsubscribes from it
    // but keeps the reference.
    public EntityStore2 noticeManager;

    public PatrolAlarmDealTask(){
        super(PatrolAlarmDeal.class,true);
    }

    // The lambda is held in a field so that subscribe and unsubscribe receive the same object.
    public EntityStore2.EntityCallback noticeObserver = entity -> PatrolAlarmDealTask.this.onSystemMessage((EntityStore2.Entity) entity);


    private void onSystemMessage(EntityStore2.Entity entity) {
        // A message that converts to null is ignored.
        MessageEntity msgEntity = MessageEntity.from(entity);
        if (msgEntity == null) return;
        // Only messages with this name reach handleNotice, and all others are dropped.
        if ("patrolAlarmDeals".equals(msgEntity.getName())) {
            Log.e("MsgEntity","PatrolAlarmDealTask msgEntity >"+ msgEntity.getName());
            handleNotice(msgEntity);
        }
    }

    public void handleNotice(MessageEntity notice) {
        if (apiContext.isDebugEnabled()) {
            apiContext.debug("SystemNotice " + notice.getId() + " update by " + notice.getEvent());
        }
        // The notification is raised before the id check, so a message without a sync id still
        // shows one.
        showNotification(apiContext.getString(R.string.system_notice_bar_title), apiContext.getString(R.string.system_alarm_deal_hint));
        final UUID syncId = notice.getId();
        if (syncId == null) return;
        //审批任务删除了
        if (notice.getDeleted()) {
            removeAlarmDeal(syncId);
        }//审批任务失效了
        else if (!notice.getEnabled()) {
            deactivateAlarmDeal(syncId);
        }//有新的记录
        else
        {
            uploadAlarmDeal(syncId);
        }
    }

    private void removeAlarmDeal(UUID syncId) {
        // A sync id with no matching local row does nothing.
        PatrolAlarmDeal taskRecord = store.findBy("syncId",syncId);
        if (taskRecord == null) return;
        taskRecord.deleted = true;
        try {
            // A failed column update is only logged, and markDeleted still runs afterwards.
            store.update(taskRecord, "deleted");
        } catch (SQLException err) {
            if (apiContext.isDebugEnabled()) apiContext.debug(err);
        }
        store.markDeleted(taskRecord.id);
    }

    private void deactivateAlarmDeal(UUID syncId) {
        // Writes enabled = false and then also calls markDeleted on the row id, the same final
        // step as removeAlarmDeal.
        PatrolAlarmDeal taskRecord = store.findBy("syncId",syncId);
        if (taskRecord == null) return;
        taskRecord.enabled = false;
        try {
            store.update(taskRecord, "enabled");
        } catch (SQLException err) {
            if (apiContext.isDebugEnabled()) apiContext.debug(err);
        }
        store.markDeleted(taskRecord.id);
    }

    private void uploadAlarmDeal(UUID syncId){
        try {
            // Queues a sync task under the alarm-deal sync tag, naming the "patrolAlarmDeals"
            // entity and the message's id. A SQL failure is only logged, and nothing is retried
            // here.
            recordStore.insert(
                    apiContext.getString(R.string.sync_tag_patrol_alarm_deal),
                    null, null,
                    "patrolAlarmDeals", syncId);
        } catch (SQLException err) {
            if (apiContext.isDebugEnabled()) apiContext.debug(err);
        }
    }

    @Override
    public synchronized void onLogin(String username, String authToken) {

        // syncKey is set before super.onLogin so the base login runs with it.
        syncKey = apiContext.getString(R.string.sync_tag_patrol_alarm_deal);
        super.onLogin(username, authToken);
        // If no EntityStore2 API is available, no observer is registered, and the next login looks
        // it up again.
        if (noticeManager == null) noticeManager = apiContext.getApi(EntityStore2.class);
        if (noticeManager != null) {
            noticeManager.subscribe(noticeObserver);
            if (apiContext.isDebugEnabled()) apiContext.debug("system notice register observer for systemMessage succeed!");
        }
        else if (apiContext.isDebugEnabled()) apiContext.debug("system notice register observer for systemMessage failed!");
    }

    @Override
    public void onLogout(String username, String authToken) {

        super.onLogout(username, authToken);
        // The base logout runs first, and then the observer is removed if a store was ever found.
        if (noticeManager != null) noticeManager.unsubscribe(noticeObserver);
    }

    public void showNotification(String noticeTitle, String noticeText) {

        // On Android O and later a notification needs a channel, so the channel is created on each
        // call (re-creating an existing channel is allowed) and set on the builder.
        NotificationManager notificationManager = (NotificationManager) apiContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(apiContext.getContext());
        builder.setContentTitle(noticeTitle)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setOngoing(false)
                .setSmallIcon(R.drawable.main_menu_notices)
                .setContentText(noticeText);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("AppTestNotificationId",
                    "AppTestNotificationName",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId("AppTestNotificationId");
        }
        Notification notification = builder.build();
        // Every notice uses the same id, so a new one replaces the previous notice still showing.
        notificationManager.notify(0x01, notification);
    }
}
