/*
 * Turns sync messages about the "attendanceSchedules" table into local schedule changes, each
 * followed by a status-bar notification. The constructor creates one handler lambda; onLogin
 * subscribes it to the entity bus, and onLogout unsubscribes that same instance. onLogin also
 * opens the time and site stores that buildMessage uses to name a schedule's site and time.
 * handleEvent filters messages by table name and passes them to handleSync, which chooses one of
 * three actions from the deleted and enabled flags. Every action ends in showNotification, and all
 * notifications share one fixed id, so a new one replaces the one before it.
 */
package com.rallatra.patrol;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import com.apps.lifecycle.AbstractSyncEntity;
import android.support.v4.app.NotificationCompat;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.EntityStore2;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.MessageEntity;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.ServiceHook;
import com.apps.lifecycle.StoreProvider;
import com.dranotix.android.patrol.R;

import java.util.Iterator;
import java.util.UUID;

import org.sqlite.database.SQLException;

@MenuButtonInfo(api = ServiceHook.class)
public class AttendanceScheduleNotifier extends AbstractSyncEntity<AttendanceSchedule> {
    /**
     * Kept in a field so that subscribe and unsubscribe receive the same object.
     */
    public EntityStore2.EntityCallback eventHandler;
    public EntityStore2 eventBus;
    /**
     * These stay null until a login finds both a store provider and a redirect URI; while either
     * is null, buildMessage returns only the generic text.
     */
    public EntityStore<AttendanceTime> timeDao;
    public EntityStore<AttendanceSite> siteDao;


    /**
     * Non-message records, for which MessageEntity.from returns null, and messages for any other
     * table are dropped here.
     */
    private void handleEvent(EntityStore2.Entity record) {
        MessageEntity book = MessageEntity.from(record);
        if (book != null) {
            String tableName = book.getName();
            if ("attendanceSchedules".equals(tableName)) {
                handleSync(book);
            }
        }
    }

    /**
     * Deleted takes precedence over disabled: a message with deleted=true and enabled=false goes
     * to markDeleted. Only an enabled, undeleted message queues a sync request through
     * deleteRemote. A message without an id is ignored.
     */
    public void handleSync(MessageEntity book) {
        UUID bookId = book.getId();
        if (bookId == null
        ) {
            return;
        }
        if (book.getDeleted()) {
            markDeleted(bookId);
        } else if (!book.getEnabled()) {
            markEnabled(bookId);
        } else {
            deleteRemote(bookId);
        }
    }

    /**
     * Builds the text as prefix + name caption + label, then optionally a site caption and site
     * label and a time caption and time name. Each lookup matches the referenced syncId and uses
     * only the first result. For example, a disabled schedule with no site but a matching time
     * yields "disabled-prefix, name caption, label, time caption, time name".
     */
    private String buildMessage(AttendanceSchedule book) {
        if (book == null || timeDao == null || siteDao == null) {
            return apiContext.getString(R.string.sync_tag_attendance_schedule_task_new_msg);
        }
        StringBuilder sb = new StringBuilder();
        String prefix;
        // A schedule that is both deleted and disabled gets only the deleted prefix.
        if (book.deleted) {
            prefix = apiContext.getString(R.string.sync_tag_attendance_schedule_task_deleted);
        } else if (!book.enabled) {
            prefix = apiContext.getString(R.string.sync_tag_attendance_schedule_task_disenable);
        } else {
            prefix = "";
        }
        sb.append(prefix);
        sb.append(apiContext.getString(R.string.sync_tag_attendance_schedule_task_notifice_name));
        sb.append(book.label);
        UUID site = book.getSite();

        if (site != null) {
            Query query = apiContext.getService(Query.class);
            query.and("syncId", Query.Condition.Operator.EQ, site);
            Iterator<AttendanceSite> it = siteDao.get(query);
            if (it.hasNext()) {
                AttendanceSite record = it.next();
                sb.append(apiContext.getString(R.string.sync_tag_attendance_schedule_task_notifice_site));
                sb.append(record.label);
            }
        }
        UUID time = book.getTime();
        if (time != null) {
            Query query = apiContext.getService(Query.class);
            query.and("syncId", Query.Condition.Operator.EQ, time);
            Iterator<AttendanceTime> iterator = timeDao.get(query);
            if (iterator.hasNext()) {
                AttendanceTime record = iterator.next();
                sb.append(apiContext.getString(R.string.sync_tag_attendance_schedule_task_notifice_time));
                sb.append(record.name);
            }
        }
        return sb.toString();
    }

    /**
     * The lookup is by syncId, and an unknown uuid does nothing. Only the "deleted" column is
     * updated. A SQL failure is logged in debug mode only, and the method carries on, so the
     * notification still appears and the row still reaches store.markDeleted.
     */
    private void markDeleted(UUID uuid) {
        AttendanceSchedule book = store.findBy("syncId", uuid);
        if (book == null) {
            return;
        }
        book.deleted = true;
        try {
            store.update(book,"deleted");
        } catch (SQLException e) {
            if (apiContext.isDebugEnabled()) {
                apiContext.debug(e);
            }
        }
        // The message is built from the in-memory object before the row is passed to
        // store.markDeleted, so it does not depend on the row still being readable.
        String msg = buildMessage(book);
        showNotification(msg);
        store.markDeleted(book.id.longValue());


    }

    /**
     * Sets enabled to false and updates only that column, then follows the same steps as
     * markDeleted: notify, then pass the row to store.markDeleted.
     */
    private void markEnabled(UUID uuid) {
        AttendanceSchedule book = store.findBy("syncId", uuid);
        if (book == null) {
            return;
        }
        book.enabled = false;
        try {
            store.update(book,"enabled");
        } catch (SQLException e) {
            if (apiContext.isDebugEnabled()) {
                apiContext.debug(e);
            }
        }
        String msg = buildMessage(book);
        showNotification(msg);
        store.markDeleted(book.id.longValue());

    }

    /**
     * Queues a record in recordStore carrying the schedule sync tag, the table name and the uuid;
     * nothing local is changed. The notification uses the generic text because no schedule object
     * is passed to buildMessage.
     */
    private void deleteRemote(UUID uuid) {
        try {
            recordStore.insert(
                    apiContext.getString(R.string.sync_tag_attendance_schedule_task),
                    null,
                    null,
                    "attendanceSchedules",
                    uuid
            );
        } catch (SQLException e) {
            if (apiContext.isDebugEnabled()) {
                apiContext.debug(e);
            }
        }
        String msg = buildMessage(null);
        showNotification(msg);
    }

    @Override
    public synchronized void onLogin(String username, String authToken) {
        syncKey= apiContext.getString(R.string.sync_tag_attendance_schedule);
        super.onLogin(username, authToken);
        StoreProvider dp = apiContext.getApi(StoreProvider.class);
        if (dp != null && authManager != null) {
            Uri uri = authManager.getRedirectUri();
            if (uri != null) {
                timeDao = dp.getStore(uri,AttendanceTime.class);
                siteDao = dp.getStore(uri,AttendanceSite.class);
            }
        }

        // The bus is looked up once and reused on later logins and logouts.
        if (eventBus == null) {
            eventBus = apiContext.getApi(EntityStore2.class);
        }
        EntityStore2 bus = eventBus;
        if (bus != null) {
            bus.subscribe(eventHandler);
        }
    }

    @Override
    public void onLogout(String username, String authToken) {
        super.onLogout(username, authToken);
        EntityStore2 bus = eventBus;
        if (bus != null) {
            bus.unsubscribe(eventHandler);
        }
    }

    public AttendanceScheduleNotifier() {
        super(AttendanceSchedule.class);
        eventHandler = record -> handleEvent((EntityStore2.Entity) record);
    }

    /**
     * Posts a notification whose tap opens the app's launch activity. On Android O and later, the
     * channel (id = class name) is created on every call, which the platform accepts for an
     * existing id. Any exception, such as a missing launch intent, is swallowed, so a failed
     * notification never interrupts the sync action that called this.
     */
    public void showNotification(String text) {
        try {
            Context context = apiContext.getContext();
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                    context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), 0);
            NotificationCompat.Builder mBuilder;
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                String id = this.getClass().getName();
                String name = this.getClass().getSimpleName();
                NotificationChannel mChannel = new NotificationChannel(
                        id, name, NotificationManager.IMPORTANCE_HIGH);
                // The channel has high importance but no sound, vibration or lights, so posts on O
                // and later are silent.
                mChannel.setSound(null, null);
                mChannel.enableVibration(false);
                mChannel.enableLights(false);
                mChannel.setShowBadge(true);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                mNotificationManager.createNotificationChannel(mChannel);
                mBuilder = new NotificationCompat.Builder(context, id);

            } else {
                mBuilder =
                        new NotificationCompat.Builder(context, null);
            }
            mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            mBuilder.setOnlyAlertOnce(true);
            mBuilder.setOngoing(true);
            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(contentIntent);
            long when = System.currentTimeMillis();
            mBuilder.setWhen(when);
            mBuilder.setSmallIcon(R.mipmap.menu_attendance_sign);
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(apiContext.getContext().getResources(),R.mipmap.menu_attendance_sign));
            mBuilder.setContentTitle(apiContext.getString(R.string.sync_tag_attendance_schedule_task));
            mBuilder.setContentText(text);
            mBuilder.build();
            // Reusing one fixed id means each schedule change replaces the previous notification
            // instead of adding another.
            mNotificationManager.notify(2030, mBuilder.build());
        }catch(Exception e){

        }
    }

}
