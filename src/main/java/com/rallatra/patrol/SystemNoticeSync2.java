/*
 * Keeps local SystemNotice rows in line with notice messages delivered through EntityStore2. Each
 * login sets the sync key and subscribes messageListener, and logout unsubscribes it. Each message
 * named "systemNotices" first raises a notification whose form depends on the stored notice's
 * content. It then marks the matching row deleted or disabled, or records a request to sync it
 * again.
 */
package com.rallatra.patrol;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.apps.lifecycle.AbstractSyncEntity;
import com.apps.lifecycle.ApiImpl;
import com.apps.lifecycle.EntityStore2;
import com.apps.lifecycle.MessageEntity;
import com.apps.lifecycle.ServiceHook;
import com.dranotix.android.patrol.NoticesFragment;
import com.dranotix.android.patrol.R;

import java.util.UUID;

import org.sqlite.database.SQLException;

@ApiImpl(api = ServiceHook.class)
public class SystemNoticeSync2 extends AbstractSyncEntity<SystemNotice> {

    public EntityStore2 messageManager;

    public EntityStore2.EntityCallback messageListener = this::onMessage;

    public SystemNoticeSync2() {
        super(SystemNotice.class, true);
    }

    /**
     * An unknown syncId is ignored. A SQLException from the update is caught and only logged, so
     * store.markDeleted still runs.
     */
    private void markDeleted(UUID syncId) {
        SystemNotice instance = store.findBy("syncId", syncId);
        if (instance == null)
            return;
        instance.deleted = true;
        try {
            store.update(instance, "deleted");
        } catch (SQLException sqle) {
            if (apiContext.isDebugEnabled()) {
                apiContext.debug(sqle);
            }
        }
        store.markDeleted(instance.id);
    }

    /**
     * Works like markDeleted but clears enabled; it also ends with store.markDeleted, so a
     * disabled notice goes through the same store call as a deleted one.
     */
    private void markDisabled(UUID syncId) {
        SystemNotice instance = store.findBy("syncId", syncId);
        if (instance == null)
            return;
        instance.enabled = false;
        try {
            store.update(instance, "enabled");
        } catch (SQLException sqle) {
            if (apiContext.isDebugEnabled()) {
                apiContext.debug(sqle);
            }
        }
        store.markDeleted(instance.id);
    }

    @Override
    public synchronized void onLogin(String username, String authToken) {
        // syncKey is assigned before the base login runs. The subscription is made on every login
        // and is matched by unsubscribe in onLogout.
        syncKey = apiContext.getString(R.string.sync_tag_system_notice);
        super.onLogin(username, authToken);
        if (messageManager == null) {
            messageManager = apiContext.getApi(EntityStore2.class);
        }
        if (messageManager != null) {
            messageManager.subscribe(messageListener);
            if (apiContext.isDebugEnabled()) {
                apiContext.debug("system notice register observer for systemMessage succeed!");
            }
        } else if (apiContext.isDebugEnabled()) {
            apiContext.debug("system notice register observer for systemMessage failed!");
        }
    }

    /**
     * Messages that MessageEntity cannot read, or that name a different entity, are ignored.
     */
    private void onMessage(EntityStore2.Entity event) {
        MessageEntity message = MessageEntity.from(event);
        if (message == null)
            return;
        if ("systemNotices".equals(message.getName())) {
            onNoticeUpdated(message);
        }
    }

    private void requestSync(UUID syncId) {
        try {
            // The entry carries only the sync tag, the entity name and the syncId, with the two
            // other arguments null, so it asks for that one notice alone.
            recordStore.insert(apiContext.getString(R.string.sync_tag_system_notice),
                    null, null, "systemNotices",
                    syncId);
        } catch (SQLException sqle) {
            if (apiContext.isDebugEnabled()) {
                apiContext.debug(sqle);
            }
        }
    }

    @Override
    public void onLogout(String username, String authToken) {
        super.onLogout(username, authToken);
        if (messageManager != null) {
            messageManager.unsubscribe(messageListener);
        }
    }

    public void onNoticeUpdated(MessageEntity message) {
        if (apiContext.isDebugEnabled()) {
            apiContext.debug(new StringBuilder().append("SystemNotice ").append(message.getId())
                    .append(" update by ").append(message.getEvent()).toString());
        }
        //显示通知
        UUID syncId = message.getId();
        // The notification goes out before the null check on syncId. A notice that is not stored
        // yet gets category "0", while a stored one passes its content, which showNotification
        // compares with "3".
        SystemNotice notice = store.findBy("syncId",syncId);
        if (notice == null){
            showNotification(apiContext.getString(R.string.system_notice_bar_title), apiContext.getString(R.string.system_notice_bar_tip),"0");
        }else {
            String category = notice.getContent();
            showNotification(apiContext.getString(R.string.system_notice_bar_title), apiContext.getString(R.string.system_notice_bar_tip),category);
        }
        if (syncId == null)
            return;
        // deleted is checked first, so a message that is both deleted and disabled only marks the
        // row deleted; a notice that is enabled and not deleted goes to requestSync.
        if (message.getDeleted()) {
            markDeleted(syncId);
        } else if (!message.getEnabled()) {
            markDisabled(syncId);
        } else
            requestSync(syncId);
    }

    public void showNotification(String title,String text,String category){
        Intent i = new Intent(apiContext.getContext(), apiContext.getImplClass());
        i.putExtra("activity.fragment.classname", NoticesFragment.class.getName());
        // Only category "3" changes the notification: it adds NoticesFragment arguments and a tap
        // intent, starts the alarm, cuts the defaults to lights, and keeps the notice through
        // clear-all. Any other category posts a notice that does nothing when tapped.
        if (category.equals("3")){
            Bundle bundle = new Bundle();
            NoticesFragment.arguments(bundle, false);
            i.putExtras(bundle);
        }

        PendingIntent pi = PendingIntent.getActivity(apiContext.getContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager man = (NotificationManager) apiContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder ntb = new Notification.Builder(apiContext.getContext());
        // DEFAULT_ALL: sound, vibration and lights.
        ntb.setContentTitle(title).setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true).setOngoing(false)
                .setSmallIcon(R.drawable.main_menu_notices).setContentText(text);
        if (category.equals("3")) {
            // Replaces the DEFAULT_ALL set above with lights only.
            ntb.setDefaults(Notification.DEFAULT_LIGHTS);
            AlarmPlayer.startAlarm(apiContext.getContext());
            ntb.setContentIntent(pi);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel channel = new NotificationChannel("AppTestNotificationId", "AppTestNotificationName", NotificationManager.IMPORTANCE_DEFAULT);

            man.createNotificationChannel(channel);
            ntb.setChannelId("AppTestNotificationId");
        }
        Notification notification= ntb.build();
        if(category.equals("3")){
            // FLAG_NO_CLEAR is added to the builder's flags, so clear-all leaves the notice.
            notification.flags |= Notification.FLAG_NO_CLEAR;
        }
        // Id 1 is shared with EarlyWarningHandler's notification, so each post replaces whichever
        // of the two is showing.
        man.notify(1, notification);
    }
}
