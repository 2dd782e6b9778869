/*
 * Turns incoming warning entities into stored PatrolEarlyWarning records and alerts the user.
 * onLogin needs an authenticated request and a writable warning store; it then gets the
 * EntityStore2 messaging API and records the request in loginRequest. The listener field passes
 * each entity to handleWarning along with that request. handleWarning parses the entity, stores a
 * new inactive warning, posts a notification that opens PatrolEarlyWarningFragment and starts
 * AlarmPlayer. setApiImplContext must run before any login, because every other method reads
 * apiContext.
 */
package com.rallatra.patrol;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.apps.lifecycle.ApiImpl;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.AuthServiceImpl;
import com.apps.lifecycle.Bootstrap;
import com.apps.lifecycle.ContextHolder;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.EntityStore2;
import com.apps.lifecycle.ServiceHook;
import com.dranotix.android.patrol.PatrolEarlyWarningFragment;
import com.dranotix.android.patrol.R;

import java.sql.Timestamp;

@ApiImpl(api = ServiceHook.class)
public class EarlyWarningHandler extends AuthServiceImpl implements ServiceHook {

    /**
     * Stays null until a login gets past both early returns in onLogin, and handleWarning inserts
     * through it.
     */
    public EntityStore<PatrolEarlyWarning> warningStore;
    public EntityStore2 messageManager;
    public AuthRequestInfo loginRequest;
    /** One observer for the hook's life: a repeated login must not subscribe a second one (each warning would be stored twice). */
    public final EntityStore2.EntityCallback listener = event -> handleWarning(loginRequest, event);

    public EarlyWarningHandler() {

    }

    // 处理预警消息
    private void handleWarning(AuthRequestInfo req, EntityStore2.Entity event) {
        // An entity that does not parse, or a message with no text, is dropped before anything is
        // stored or shown.
        PatrolEarlyWarningMessage msg = PatrolEarlyWarningMessage.parse(event);
        if (msg == null)
            return;
        String text = msg.getMessage();
        if (text == null)
            return;
        // The warning takes its keys from the API context and the captured request and uses the
        // message text as its title; insert returns the row id, which is kept on the object.
        PatrolEarlyWarning warning = new PatrolEarlyWarning();
        warning.initializeFromWithKeys(apiContext, req);
        warning.setTitle(text);
        warning.timestamp = new Timestamp(System.currentTimeMillis());
        warning.setActive(false);
        warning.id = warningStore.insert(warning);
        // The notification carries fixed strings, not the message text.
        showWarningNotification("通知", "收到预警");
        AlarmPlayer.startAlarm(apiContext.getContext());
    }

    @Override
    public void setApiImplContext(ApiImplContext ctx) {
        this.apiContext = ctx;
        authManager = apiContext.getApi(AuthManager.class);
    }

    private void showWarningNotification(String title,String text){
        Intent i = new Intent(apiContext.getContext(), apiContext.getImplClass());
        i.putExtra("activity.fragment.classname", PatrolEarlyWarningFragment.class.getName());
        // With FLAG_UPDATE_CURRENT and request code 0, each post overwrites the extras of a
        // matching existing PendingIntent instead of creating a new one.
        PendingIntent pi = PendingIntent.getActivity(apiContext.getContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager man = (NotificationManager) apiContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder ntb = new Notification.Builder(apiContext.getContext());
        ntb.setContentTitle(title).setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true).setOngoing(false)
                .setContentIntent(pi).setSmallIcon(R.mipmap.ic_notice).setContentText(text);
        // Channels exist only from Android O on; creating an existing channel again with the same
        // values changes nothing, so it is done on every post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel channel = new NotificationChannel("AppTestNotificationId", "AppTestNotificationName", NotificationManager.IMPORTANCE_DEFAULT);

            man.createNotificationChannel(channel);
            ntb.setChannelId("AppTestNotificationId");
        }
        Notification notification= ntb.build();
        // FLAG_NO_CLEAR is added to the builder's flags, so clear-all leaves the warning.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        // Id 1 is also used by SystemNoticeSync2, so whichever notification is posted later
        // replaces the other.
        man.notify(1, notification);
    }

    @Override
    public void onLogin(String username, String authToken) {
        // Without a request or a data writer, the login is ignored and the fields keep their
        // earlier values.
        AuthRequestInfo req = authManager.getRequest();
        if (req == null)
            return;
        warningStore = AuthServiceImpl.getDataWriter(apiContext,
                PatrolEarlyWarning.class);
        if (warningStore == null) {
            return;
        }
        ContextHolder.init(apiContext.getContext());
        new Bootstrap();

        // watch for warnings
        if (messageManager == null) {
            messageManager = apiContext.getApi(EntityStore2.class);
        }
        // Every warning this observer receives is set up with the request captured at the latest login.
        loginRequest = req;
        messageManager.remove(listener);
    }

    @Override
    public void onLogout(String username, String authToken) {
    }

}
