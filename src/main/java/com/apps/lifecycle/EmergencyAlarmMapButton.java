package com.apps.lifecycle;

import android.support.v4.app.NotificationCompat;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;

import com.rallatra.patrol.PatrolCheckPointHandler;
import com.dranotix.android.patrol.R;

/**
 * Registered as an InfoWindow implementation under the same name that getName returns.
 */
@ApiImpl(api = InfoWindow.class, name = "EmergencyAlarmMapButton")
public class EmergencyAlarmMapButton extends AbstractClickableItem {
    @Override
    public String getName() {
        return "EmergencyAlarmMapButton";
    }

    @Override
    public String getLabel() {
        return getString(R.string.emergency_alarm);
    }

    @Override
    public String getToolTip() {
        return getString(R.string.emergency_alarm_tips);
    }

    @Override
    public boolean isAuthorized() {
        return false;
    }

    @Override
    public void onViewClick(Fragment fragment, View view) {
        super.onViewClick(fragment, view);
        // The dialog is shown from a posted task, not from inside the click callback.
        mApiImplContext.post(() -> showSettings(fragment));
    }

    @Override
    public Bitmap getBitmap() {
        // The icon depends on alarmOn, which is why enableAlarm and disableAlarm notify observers.
        return decodeResource(alarmOn ? R.mipmap.emergency_alarm : R.mipmap.emergency_alarm_close);
    }

    /**
     * 自动报警间隔
     */
    private static final long ALARM_INTERVAL = 5 * 60000;
    public boolean alarmOn = false;
    public long lastAlarmTime;
    /**
     * While alarmOn holds, this reposts itself every ALARM_INTERVAL - 50000 ms (300000 - 50000 =
     * 250000 ms, about 4 min 10 s) and sends a notification each time.
     */
    public final Runnable alarmRunnable = new Runnable() {
        @Override
        public void run() {
            if(alarmOn) {
                // Reposting before sending keeps the cycle going whatever happens while sending.
                PatrolCheckPointHandler.getInstance().postDelayed(alarmRunnable, ALARM_INTERVAL - 50000);
                sendAlarmNotification();
                // Ten seconds later, lastAlarmTime advances only if more than 250 s have passed
                // and the alarm is still on. disableAlarm removes alarmRunnable but not this task,
                // hence the alarmOn check.
                PatrolCheckPointHandler.getInstance().postDelayed(() -> {
                    if(System.currentTimeMillis() - lastAlarmTime > ALARM_INTERVAL - 50000  && alarmOn) {
                        lastAlarmTime = System.currentTimeMillis();
                        doNothing();
                    }
                }, 10000);
            }
        }
    };
    public DialogBuilder dialog;
    private void showSettings(Fragment fragment) {
        this.showSettingsDialog(fragment.getContext());
    }
    private void showSettingsDialog(Context context) {
        // Only one settings dialog is kept; one still showing is dismissed first.
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        DialogBuilder.Builder builder = new DialogBuilder.Builder(context);
        builder.title = "紧急报警设置";
        // The countdown is 300 s minus whole seconds since lastAlarmTime, e.g. 120 s elapsed shows
        // 180.
        builder.message = alarmOn ? "下次自动报警倒计时: " + (ALARM_INTERVAL/1000 - (System.currentTimeMillis() - lastAlarmTime)/1000)+ " 秒" :
                        "当巡护人员处于紧急危险状态无法主动报警时,手机进行自动报警, 报警间隔 " + (ALARM_INTERVAL/60000) + "分钟";
        builder.positiveText = alarmOn ? "关闭" : "开启";
        // When off, the positive button enables through onEnableClick; when on, it disables through
        // onCloseClick.
        builder.positiveListener = !alarmOn ? this::onEnableClick : this::onCloseClick;
        if(alarmOn) {
            // Offered only while on; it restarts the countdown through onResetClick.
            builder.neutralText = "重置";
            builder.neutralListener = this::onResetClick;
        }
        this.dialog = builder.create();
        this.dialog.show();
    }
    private void doNothing() {

    }
    private void sendAlarmNotification() {
        try {
            Context context = mApiImplContext.getContext();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel id is the class name; creating it again keeps the existing channel.
                String CHANNEL_ID = getClass().getName();
                String CHANNEL_NAME = getClass().getSimpleName();
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
                        CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);

                notificationChannel.setSound(null, null);  // 禁止默认声音
                notificationChannel.enableVibration(false);// 禁止默认震动
                notificationChannel.enableLights(false);
                notificationChannel.setShowBadge(true);      //是否允许显示应用图标的红点"Badge"
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC); //锁屏是否可见通知
                mNotificationManager.createNotificationChannel(notificationChannel);

                mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);//最后一个参数是之前设置的channelId

            } else {

                mBuilder = new NotificationCompat.Builder(context, null);

            }

            mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            mBuilder.setOngoing(true);
            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setSmallIcon(R.mipmap.emergency_alarm);
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(mApiImplContext.getContext().getResources(),R.mipmap.emergency_alarm));
            mBuilder.setContentTitle(mApiImplContext.getString(R.string.emergency_alarm));
            mBuilder.setContentText(mApiImplContext.getString(R.string.emergency_alarm_task));
            mBuilder.build();
            Notification notification = mBuilder.build();
            // Fixed id 5204, so each alarm replaces the previous notification instead of stacking.
            mNotificationManager.notify(5204, notification);
        }catch (Exception e){

        }
    }
    /**
     * Removing before posting replaces any earlier schedule and restarts the countdown from now.
     */
    private void startAlarm(long delay) {
        lastAlarmTime = System.currentTimeMillis();
        PatrolCheckPointHandler.getInstance().removeCallback(alarmRunnable);
        PatrolCheckPointHandler.getInstance().postDelayed(alarmRunnable, delay);
    }
    private void enableAlarm() {
        alarmOn = true;
        lastAlarmTime = System.currentTimeMillis();
        setChanged();
        notifyObservers();
        // The first run comes 250 s after enabling, the same spacing as later runs.
        PatrolCheckPointHandler.getInstance().postDelayed(alarmRunnable, ALARM_INTERVAL - 50000);
    }
    private void disableAlarm() {
        alarmOn = false;
        setChanged();
        notifyObservers();
        PatrolCheckPointHandler.getInstance().removeCallback(alarmRunnable);
    }
    private void onResetClick(DialogInterface dialog, int which) {
        startAlarm(ALARM_INTERVAL);
        dialog.dismiss();
    }
    private void onCloseClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        disableAlarm();
    }

    private void onEnableClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        enableAlarm();
    }
}
