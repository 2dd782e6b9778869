/*
 * Ties work-world syncing to the login lifecycle. On login it subscribes to system messages and
 * registers a sync-record listener, and on logout it removes both. A "workWorlds" message shows a
 * notification, and a CREATED event inserts one sync record per id. When an outside caller passes
 * a record update through dispatchStatus, a successful workWorlds sync triggers a query for newer
 * WorkWorld rows and sets a preference flag if any exist. onLogin must run first, because it fills
 * the manager, preferences and listener fields the other paths rely on.
 */
package com.eldatec.aars.worker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.apps.lifecycle.AbstractSyncEntity;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityStore2;
import com.apps.lifecycle.EventType;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.MessageEntity;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.ServiceHook;
import com.apps.lifecycle.SyncError;
import com.apps.lifecycle.SyncRecord;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.SyncState;
import com.apps.lifecycle.WorkerCallback;
import com.dranotix.android.worker.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

@MenuButtonInfo(api = ServiceHook.class)
public class WorkWorldSyncTask extends AbstractSyncEntity<WorkWorld> {
    /**
     * Created once per instance, so the same reference can be passed to both subscribe and
     * unsubscribe. A new lambda at logout would not match the subscribed one.
     */
    public EntityStore2.EntityCallback systemMessageObserver = (entity) -> onSystemMessage(entity);
    public EntityStore2 workWorldManager;
    /**
     * Maps each work-world id to the record key returned by insert, so an id is queued at most
     * once. This class only adds entries.
     */
    public HashMap<UUID, Long> pendingSyncIds = new HashMap<>();
    public SyncRecordStore.ApiCallbackListener syncListener;
    public SharedPreferences sharedPreferences;

    public WorkWorldSyncTask() {
        super(WorkWorld.class);
    }

    // Forwards a sync record update to the given instance.
    public static void dispatchStatus(WorkWorldSyncTask sync, UUID id, SyncRecord syncRecord) {
        sync.checkSyncComplete(id, syncRecord);
    }

    @Override
    public synchronized void onLogin(String userId, String password) {
        syncKey = apiContext.getString(R.string.sync_tag_worker);
        super.onLogin(userId, password);
        // Looked up once and kept across later logins.
        if (workWorldManager == null)
            workWorldManager = apiContext.getApi(EntityStore2.class);
        // If the API is missing, no subscription is made and only a debug line records the
        // failure.
        if (workWorldManager != null) {
            workWorldManager.subscribe(systemMessageObserver);
            if (apiContext.isDebugEnabled())
                apiContext.debug("system notice register observer for systemMessage succeed!");
        } else {
            if (apiContext.isDebugEnabled())
                apiContext.debug("system notice register observer for systemMessage failed!");
        }
        if (sharedPreferences == null) {
            sharedPreferences = SpUtils.getPreferences(apiContext.getContext());
        }
        AuthRequestInfo user = authManager.getRequest();
        // A listener is registered only when an auth request exists. It is bound to that user's id
        // and removed again in onLogout.
        if (user != null) {
            UUID userUuid = user.getUserId();
            syncListener = new WorkerCallback(
                    this, userUuid);
            recordStore.addListener(syncListener);
        }
    }

    @Override
    public void onLogout(String userId, String password) {
        super.onLogout(userId, password);
        // Unsubscribing with the same observer reference undoes the login subscription.
        if (workWorldManager != null) {
            workWorldManager.unsubscribe(systemMessageObserver);
        }
        if (syncListener != null) {
            recordStore.removeListener(syncListener);
        }
    }

    private void onSystemMessage(EntityStore2.Entity entity) {
        MessageEntity messageEntity = MessageEntity.from(entity);
        // Putting the constant first avoids a NullPointerException when the message has no name.
        if (messageEntity != null && "workWorlds".equals(messageEntity.getName())) {
            handleWorkWorldUpdate(messageEntity);
        }
    }

    private void handleWorkWorldUpdate(MessageEntity messageEntity) {
        if (apiContext.isDebugEnabled())
            apiContext.debug("WorkWorldTask " + messageEntity.getId() + " update by " + messageEntity.getEvent());
        // Shown for every workWorlds message, whatever its event, and before the id is checked.
        showNotification(apiContext.getString(R.string.worker_bar_title), apiContext.getString(R.string.worker_bar_tip));
        EventType event = messageEntity.getEvent();
        UUID uuid = messageEntity.getId();
        // With no id there is nothing to sync, though the notification has already appeared.
        if (uuid == null) return;
        // Only CREATED starts a sync, and other events are ignored. A null event would make the
        // switch throw NullPointerException.
        switch (event) {
            case CREATED:
                startSync(uuid);
                break;
        }
    }

    private void startSync(UUID id) {
        // Skips ids already queued, so repeated CREATED messages for one id insert a single
        // record.
        if (pendingSyncIds.get(id) == null) {
            long recordKey = recordStore.insert(apiContext.getString(R.string.sync_tag_worker), null, null, "workWorlds", id);
            pendingSyncIds.put(id, recordKey);
        }
    }

    private void checkSyncComplete(UUID id, SyncRecord syncRecord) {
        String uri = syncRecord.getUri();
        // Updates for other record types are ignored.
        if (!"workWorlds".equals(uri)) return;
        SyncState state = syncRecord.getStatus();
        SyncError error = syncRecord.getError();
        if (apiContext.isDebugEnabled()) apiContext.debug("WorkWorldTask status --> " + state + " ; error --> " + error);
        // Reads the last-sync marker, which defaults to an empty string when it has never been
        // stored.
        String timeStamp = SpUtils.getString("master_new_data_sync", "");
        // Acts only on a finished, successful sync.
        if (state == SyncState.SYNC && error == SyncError.SUCCEEDED) {
            // Matches rows whose signature differs from this id and whose sync value is greater
            // than the stored marker. Only whether any row exists is used, so the ordering does
            // not change the outcome.
            Query query = apiContext.getService(Query.class).and("signature",
                    Query.Condition.Operator.NEQ, id).and("sync",
                    Query.Condition.Operator.GT, timeStamp).orderBy("timestamp",
                    Query.Order.Direction.ASC);
            Iterator<WorkWorld> worldIterator = store.get(query);
            if (worldIterator.hasNext()) {
                // The flag is only ever set to true here, and this class never clears it.
                SpUtils.putBoolean("has_more_work_friends_data", true);
            }
        }
    }


    public void showNotification(String title, String infoContent) {
        NotificationManager manager = (NotificationManager) apiContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(apiContext.getContext());
        builder.setContentTitle(title)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setOngoing(false)
                .setSmallIcon(R.drawable.work_worlds_menu_more)
                .setContentText(infoContent);
        // Android 8.0 and later drop notifications that have no channel. Creating a channel whose
        // id already exists does nothing, so repeating this call is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("AppTestNotificationId"
                    , "AppTestNotificationName", NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
            builder.setChannelId("AppTestNotificationId");
        }
        // The fixed id 2 means each new notification replaces the previous one instead of
        // stacking.
        manager.notify(2, builder.build());
    }
}
