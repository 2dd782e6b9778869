package com.apps.lifecycle;

import android.support.v4.app.NotificationCompat;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Foreground service that keeps registered services running: while guarding is on, it restarts
 * once a second any that are absent from the running-service list. Subclasses may adjust the
 * notification in onConfigureNotification.
 */
public abstract class DaemonService extends Service {
    /**
     * Maps a class name to whether it was seen in the last check. Its monitor also guards the
     * guarding flag.
     */
    public final Map<String, Boolean> aliveServices = new HashMap<>();
    public Timer timer = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundNotification();
        startGuards();
    }

    /**
     * Called from the timer thread every second.
     */
    public void checkRunningServices() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList<ActivityManager.RunningServiceInfo> serviceList = (ArrayList<ActivityManager.RunningServiceInfo>) activityManager.getRunningServices(Integer.MAX_VALUE);
        synchronized (aliveServices){
        // Marks every registered service that is currently running; running services that are not
        // registered are ignored.
        for(int i = 0; i < serviceList.size(); i++) {
            String className = serviceList.get(i).service.getClassName();
            if(aliveServices.containsKey(className)) {
                aliveServices.put(className, true);
            }
        }
            // A flag still false here means the service was not running this tick, so it is
            // started again. True flags are reset, so the next tick must see the service again.
            if(guarding) {
                for(Map.Entry<String, Boolean> entry : aliveServices.entrySet()) {
                    Boolean alive = entry.getValue();
                    if(alive) {
                        entry.setValue(false);
                    }else {
                        try {
                            String className = entry.getKey();
                            Class<?> serviceClass = getClassLoader().loadClass(className);
                            Intent intent = new Intent(this, serviceClass);
                            // From API 26 a start from the background needs
                            // startForegroundService, and the started service must then call
                            // startForeground promptly.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                startForegroundService(intent);
                            }else {
                                startService(intent);
                            }
                        } catch (Exception  ignored) {

                        }
                    }
                }
            }else {
                // When not guarding, flags are only reset and nothing is restarted.
                for(Map.Entry<String, Boolean> entry : aliveServices.entrySet()) {
                    Boolean alive = entry.getValue();
                    if(alive) {
                        entry.setValue(false);
                    }
                }
            }
        }
    }

    /**
     * Sending this action, with the extra naming a Service class, registers that class for
     * guarding.
     */
    public static final String ACTION_ADD_DAEMON_SERVICE = "com.dranotix.service.ACTION_ADD_DAEMON_SERVICE";
    public static final String DAEMON_SERVICE_CLASS_NAME = "EXTRA_SERVICE_CLASS_NAME";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated here because every startForegroundService call, including those from
        // startServiceCompat, requires startForeground again.
        startForegroundNotification();
        // intent is null when the system recreates this START_STICKY service.
        if(intent != null && ACTION_ADD_DAEMON_SERVICE.equals(intent.getAction())) {
            String serviceCls = intent.getStringExtra(DAEMON_SERVICE_CLASS_NAME);
            if(serviceCls != null && !serviceCls.isEmpty()) {
                try {
                    Class<Service> parentClass = Service.class;
                    Class<?> serviceClass = getClassLoader().loadClass(serviceCls);
                    // Only Service subclasses are registered, and unknown class names are dropped
                    // silently. A repeated name is reset to unseen.
                    if(parentClass.isAssignableFrom(serviceClass)) {
                        aliveServices.put(serviceClass.getName(), false);
                    }
                } catch (ClassNotFoundException ignored) {

                }
            }
        }
        return  START_STICKY;
    }
    /**
     * Read and written under the aliveServices lock.
     */
    public boolean guarding = false;
    public PowerManager.WakeLock wakeLock = null;
    public PendingIntent alarmIntent = null;
    public BroadcastReceiver restartReceiver = null;
    public View guardView = null;

    public void startTimer() {
        try {
            // Keeps a single timer; none is created while the map is empty.
            if (timer != null)
                return;
            synchronized (aliveServices) {
                if (aliveServices.size() == 0) {
                    return;
                }
            }
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    checkRunningServices();
                }
            };
            // The first check runs immediately, then every 1000 ms.
            timer.schedule(task, 0, 1000);
        } catch (Exception ignored) {

        }
    }

    /**
     * Each guard is created only while its field is null, so repeated calls add nothing. A guard
     * whose setup threw stays null and is retried on the next call.
     */
    public void startGuards() {
        synchronized (aliveServices){
            guarding = true;
        }
        startTimer();
        if(wakeLock == null) {
            try {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                // A partial wake lock keeps the CPU running; it is held without timeout until
                // stopGuards.
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass().getName());
                if (wakeLock != null) {
                    wakeLock.acquire();
                }
            } catch (Exception ignored){

            }
        }
        if(alarmIntent == null) {
            try {
                Context context = getApplication();
                AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                Intent i = new Intent(context, getClass());
                // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0 for
                // this class.
                alarmIntent = PendingIntent.getService(context, 0,  i, PendingIntent.FLAG_CANCEL_CURRENT);
                // An inexact RTC repeat every 1000*60*6 = 360000 ms (6 min) starts this service
                // again through onStartCommand. RTC does not wake a sleeping device.
                am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(), 1000 * 60 * 6, alarmIntent);
            } catch (Exception ignored){

            }
        }
        if(restartReceiver == null) {
            try {
                // The cast holds because getClass() on a DaemonService is always a DaemonService
                // subclass.
                Class<? extends DaemonService> daemonClass = (Class<? extends DaemonService>) getClass();
                restartReceiver = new DaemonRestartReceiver(daemonClass);
                IntentFilter timeTickFilter = new IntentFilter();
                // ACTION_TIME_TICK arrives once a minute and reaches only receivers registered in
                // code.
                timeTickFilter.addAction(Intent.ACTION_TIME_TICK);
                registerReceiver(restartReceiver, timeTickFilter);
            } catch (Exception ignored){

            }
        }
        // A one-pixel, non-focusable window at the top-left corner; clicking it does nothing.
        if(guardView == null) {
            try {
                WindowManager.LayoutParams param = new WindowManager.LayoutParams();
                WindowManager mWindowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
                //设置window type
                param.type = WindowManager.LayoutParams.TYPE_PHONE;
                param.format = PixelFormat.RGBA_8888;
                //设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
                param.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                param.gravity = Gravity.START | Gravity.TOP;
                param.x = 0;
                param.y = 0;
                param.width = 1;
                param.height = 1;
                LinearLayout layout = new LinearLayout(getApplication());
                mWindowManager.addView(layout, param);
                guardView = layout;
                guardView.setBackgroundColor(Color.RED);
                guardView.setOnClickListener(onLayoutClick());
            } catch (Exception ignored) {

            }
        }
    }

    private View.OnClickListener onLayoutClick() {
        return view -> {};
    }

    /**
     * guarding is cleared first, under the lock, so no later tick restarts anything.
     */
    public void stopGuards() {
        synchronized (aliveServices){
            guarding = false;
        }
        // Each field is nulled even if its release throws, so startGuards can rebuild it.
        if(timer != null) {
            try {
                timer.cancel();
            } catch (Exception ignored){

            }
            timer = null;
        }
        if(wakeLock != null) {
            try {
                wakeLock.release();
            } catch (Exception ignored){

            }
            wakeLock = null;
        }
        if(alarmIntent != null) {
            try {
                Context context = getApplication();
                AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                am.cancel(alarmIntent);
            } catch (Exception ignored){

            }
            alarmIntent = null;
        }
        if(restartReceiver != null) {
            try {
                IntentFilter timeTickFilter = new IntentFilter();
                timeTickFilter.addAction(Intent.ACTION_TIME_TICK);
                unregisterReceiver(restartReceiver);
            } catch (Exception ignored){

            }
            restartReceiver = null;
        }
        if(guardView != null) {
            try {
                WindowManager mWindowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
                mWindowManager.removeView(guardView);
            } catch (Exception ignored) {

            }
            guardView = null;
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Removes the foreground notification before the guards are stopped.
            stopForeground(true);
        }catch (Exception ignored) {

        }
        stopGuards();
        super.onDestroy();
    }

    /**
     * Starts serviceClass the way the API level requires. Failures are swallowed, so the caller
     * gets no signal.
     */
    public static void startServiceCompat(Context context, Class<?> serviceClass) {
        try {
            Intent intent = new Intent(context, serviceClass);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            }else {
                context.startService(intent);
            }
        } catch (Exception  ignored) {

        }
    }

    /**
     * Called after the defaults are set and before build, so subclasses can override any of them.
     */
    public void onConfigureNotification(NotificationCompat.Builder builder) {

    }

    public void startForegroundNotification() {
        try {
            Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext()
                    .getPackageName());
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
            NotificationCompat.Builder mBuilder = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel id is the package name, shared by every DaemonService subclass in
                // the app.
                String CHANNEL_ID = getApplicationInfo().packageName;
                String CHANNEL_NAME = getClass().getName();
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
                        CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);

                notificationChannel.setSound(null, null);  // 禁止默认声音
                notificationChannel.enableVibration(false);// 禁止默认震动
                notificationChannel.enableLights(false);
                notificationChannel.setShowBadge(true);      //是否允许显示应用图标的红点"Badge"
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC); //锁屏是否可见通知
                mNotificationManager.createNotificationChannel(notificationChannel);

                mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);//最后一个参数是之前设置的channelId

            } else {

                mBuilder = new NotificationCompat.Builder(this, null);

            }

            mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            mBuilder.setOnlyAlertOnce(true);
            mBuilder.setOngoing(true);
            mBuilder.setAutoCancel(false);
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setWhen(System.currentTimeMillis());
            onConfigureNotification(mBuilder);
            Notification notification = mBuilder.build();
            // Fixed id 2020, so each call updates the same foreground notification instead of
            // adding another.
            startForeground(2020, notification);
        }catch (Exception e){

        }
    }
}
