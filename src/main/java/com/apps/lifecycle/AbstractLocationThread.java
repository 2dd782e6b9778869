/*
 * Runs a background looper thread that takes GPS fixes, marks each one as stationary or as an
 * outlier against a rolling history of up to 100 fixes, and passes it to onLocationUpdate. The
 * constructor first runs a series of environment checks, and any exception among them sets
 * invalid, which makes startLocating, stopLocating and onLocationChanged do nothing. startLocating
 * checks permissions, starts the thread and requests GPS updates on its looper. onLooperPrepared
 * registers motion sensors on that same looper, and run unregisters them once stopLocating has
 * quit it. Several methods cast this to QualifiedLocationSensor, so the concrete subclass must be
 * that type.
 */
package com.apps.lifecycle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.provider.Settings;
import android.widget.Toast;

import com.dranotix.android.app.R;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.sqlite.database.sqlite.SQLiteDatabase;
import org.sqlite.database.sqlite.SQLiteOpenHelper;

/**
 * 定位监视线程, 主要用来处理运动状态改变,
 * 监视定位信息
 */
public abstract class AbstractLocationThread extends HandlerThread implements LocationListener {

    // 定义日志TAG
    public static final String TAG = "AbstractAndroidLocationListener";

    // 运行环境校验失败标记, 避免模拟定位破解
    public final boolean invalid;

    // 获取系统定位管理模块
    public final LocationManager locationManager;

    // 获取上下文对象
    public final Context context;

    /**
     * 实例化线程,并开始绑定事件
     * @param context 上下文对象
     */
    protected AbstractLocationThread(Context context) {
        // 定义线程名与优先级
        super("LocatorHandler", Process.THREAD_PRIORITY_BACKGROUND);

        // 获取上下文与定位管理
        this.context =  context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // 判断环境安全
        boolean e = true;
        // e starts true and is cleared only after every check has returned, so any exception from
        // a check leaves the thread marked invalid.
        try {
            // 判断是否开启mock模式
            final boolean mockLocationFlag =
                Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 0) != 0 &&
                    Build.VERSION.SDK_INT <= 22;
            // The mock-location setting only counts on SDK 22 or lower; throwing here reaches the
            // empty catch, so the remaining checks are skipped.
            if(mockLocationFlag) {
                throw new RuntimeException();
            }

            // 校验运行环境
            checkDataPath(context);
            // checkLogFile turns any I/O failure into a RuntimeException, so a files directory
            // that cannot be written marks the thread invalid.
            checkLogFile(context);
            verifyDatabase(context);
            verifyLocationService(context);
            e = false;
        } catch(Exception e2) {
        }
        // invalid is final and set only here, so a failed check cannot be retried on this
        // instance.
        this.invalid = e;
    }

    /**
     * Throws when EmulatorDetector.emulatorDetected is already set; otherwise it opens a throwaway
     * database, hands it to EmulatorDetector.detect, and throws when that returns true.
     */
    public static void verifyDatabase(Context context) {
        Context context2 = context.getApplicationContext();
        final ApplicationInfo ai = context2.getApplicationInfo();
        if(EmulatorDetector.emulatorDetected) {
            throw new RuntimeException();
        }

        // The ":memory:" name keeps the database in memory, so nothing is written to disk; version
        // 1 with empty onCreate and onUpgrade is enough because no schema is used.
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context2, ":memory:", null, 1) {

            @Override
            public void onCreate(SQLiteDatabase database) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase database,
                                  int oldVersion, int newVersion) {
            }
        };
        SQLiteDatabase db = helper.getWritableDatabase();

        final boolean dbFlag = EmulatorDetector.detect(context2, db);
        // The database is closed before the result is acted on, so it is not left open when the
        // method throws.
        db.close();

        if(dbFlag) {
            throw new RuntimeException();
        }
    }

    /**
     * 处理运用数据位置变化, 当数据位置变化后进行校验
     * @param location  位置
     */
    @Override
    public void onLocationChanged(Location location) {
        // An invalid thread drops fixes entirely: nothing is added to history and onLocationUpdate
        // is not called.
        if (!this.invalid) {
            QualifiedLocationSensor that = (QualifiedLocationSensor) this;

            // trusted needs a reported accuracy no larger than stationaryThreshold; for example, a
            // threshold of 10 with an accuracy of 8 gives true, and a fix without accuracy gives
            // false.
            final boolean trusted = location.hasAccuracy() &&
                    that.stationaryThreshold >= location.getAccuracy();

            // 根据当前与上一个定位点的速度判断是否静止
            final boolean stationary = !that.stationary ?
                !(location.getSpeed() >= 2.7777777777777777 && that.history.size() > 0 &&
                    ((QualifiedLocationSensor.QualifiedFix) StringUtils4.elementAt(that.history, 1)).location.getSpeed() >=
                        2.7777777777777777) : location.getSpeed() < 0.1 ||
                location.getSpeed() < 0.5555555555555556 &&
                        that.history.size() > 0 && ((QualifiedLocationSensor.QualifiedFix) StringUtils4.elementAt(that.history,
                        1)).location.getSpeed() < 0.5555555555555556;

            // The stationary test above picks its thresholds from that.stationary. When that flag
            // is false, the fix counts as moving only when both its own speed and the speed of the
            // history entry from StringUtils4.elementAt(history, 1) reach 2.78 m/s. When it is
            // true, the fix counts as stationary if its speed is under 0.1 m/s, or if it is under
            // 0.56 m/s and that entry is also under 0.56 m/s.
            boolean improved = false;
            // A stationary fix inherits the qualified flag of that same history entry instead of
            // running the outlier test.
            if(stationary && that.history.size() > 0) {
                QualifiedLocationSensor.QualifiedFix qf =
                    (QualifiedLocationSensor.QualifiedFix) StringUtils4.elementAt(that.history, 1);
                improved = qf.qualified;
            } else {
                // 与最近一个非漂移点比较, 判断当前点是否为异常点
                int s = that.history.size();
                // Walks back from the newest entry and compares only against the first fix not
                // marked drifted; with an empty or all-drifted history, improved stays false.
                while(s-- > 0) {
                    QualifiedLocationSensor.QualifiedFix f = that.history.get(s);
                    if(!f.drifted) {
                        Location l = f.location;
                        double d = (double) l.distanceTo(location);
                        boolean outlierFlag;
                        // Two fixes that both report zero speed but lie more than 10 m apart count
                        // as an outlier without any timing check.
                        if(d > 10.0 && l.getSpeed() == 0.0F && location.getSpeed() == 0.0F) {
                            outlierFlag = true;
                        } else {
                            // t is in seconds. If both fixes share a timestamp, d/t is infinite
                            // for any non-zero distance and trips the 35 m/s limit; if d is also
                            // 0, the NaN result fails every comparison and the fix is not an
                            // outlier.
                            double t = (double) Math.abs(location.getTime() - l.getTime()) / 1000.0;
                            double speed = d / t;
                            if(speed > 35.0) {
                                outlierFlag = true;
                            } else if((double) l.getSpeed() < speed && (double) location.getSpeed() < speed) {
                                // ad estimates acceleration from the gap between the implied speed
                                // and both reported speeds. For example, speeds of 5 and 5 m/s
                                // over 100 m in 5 s give speed 20 and ad (40−5−5)/5 = 6.
                                double ad = (2.0 * speed -
                                    (double) l.getSpeed() - (double) location.getSpeed()) / t;
                                // Below 11.11 m/s the limit is 30; at or above it the limit is 6.
                                // In the example above, ad = 6 is not greater than 6, so the fix
                                // is not an outlier.
                                outlierFlag = speed < 11.11111111111111 ? ad > 30.0 : ad > 6.0;
                            } else {
                                outlierFlag = false;
                            }
                        }
                        if(outlierFlag) {
                            improved = true;
                        }
                        // Only the nearest non-drifted fix is tested; older ones are never
                        // consulted.
                        break;
                    }
                }
            }
            QualifiedLocationSensor.QualifiedFix fix = new QualifiedLocationSensor.QualifiedFix(location,
                stationary, improved);
            // This keeps history at no more than 100 entries: when it already holds 100, the
            // oldest is dropped before the new fix is appended.
            if(that.history.size() > 99) {
                that.history.remove(0);
            }
            that.history.add(fix);
            // Subclasses receive a single qualified flag that is true for a stationary fix or an
            // outlier.
            this.onLocationUpdate(location, trusted, improved || stationary);
        }
    }

    /**
     * 处理地址位置回调, 位置修改后回调执行
     * @param location 地址组件
     * @param trusted 定位精度是否满足阈值
     * @param qualified 是否处于静止或为异常点
     */
    public void onLocationUpdate(Location location, boolean trusted, boolean qualified) {

    }

    /**
     * This runs on this thread before looping starts, so getHandler can build a handler on the
     * now-ready looper and sensor callbacks arrive on this thread. Accelerometer plus magnetometer
     * is preferred, orientation is the fallback, and the gyroscope is added whenever present; any
     * failure is swallowed.
     */
    @Override
    public void onLooperPrepared() {
        super.onLooperPrepared();
        QualifiedLocationSensor that = (QualifiedLocationSensor)this;

        try {
            that.sensorListener = new SensorMotionListener(that);
            Sensor accelerometer = that.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            Sensor magnetometer = that.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            Sensor orientation = that.sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            if(accelerometer != null && magnetometer != null) {
                that.sensorManager.registerListener(that.sensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME,
                    that.getHandler());
                that.sensorManager.registerListener(that.sensorListener, magnetometer, SensorManager.SENSOR_DELAY_GAME,
                    that.getHandler());
            } else if(orientation != null) {
                that.sensorManager.registerListener(that.sensorListener, orientation, SensorManager.SENSOR_DELAY_GAME,
                    that.getHandler());
            }

            Sensor gyroscope = that.sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            if(gyroscope != null) {
                that.sensorManager.registerListener(that.sensorListener, gyroscope,
                    SensorManager.SENSOR_DELAY_GAME, that.getHandler());
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public void run() {
        try {
            // super.run returns once the looper quits, and its exceptions are swallowed, so the
            // sensor unregistration below still runs.
            super.run();
        } catch (Throwable e) {
        }

        QualifiedLocationSensor that = (QualifiedLocationSensor) this;
        try {
            that.sensorManager.unregisterListener(that.sensorListener);
        } catch (Throwable e) {
        }
    }

    /**
     * Reflectively fetches the "location" binder from android.os.ServiceManager, removes it from
     * the sCache map and fetches it again. A different binder class name between the two fetches
     * throws. Any reflection failure leaves invalid false, so the check then passes.
     */
    public static void verifyLocationService(Context context) {
        boolean invalid = false;

        try {
            Class serviceManagerClazz = Class.forName("android.os.ServiceManager");
            Method getServiceMtd = serviceManagerClazz.getDeclaredMethod("getService", new Class[] { String.class });
            IBinder currentBinder = (IBinder)getServiceMtd.invoke((Object)null, new Object[] { "location" });
            Field cachedBinderFld = serviceManagerClazz.getDeclaredField("sCache");
            cachedBinderFld.setAccessible(true);
            Map cachedBinders = (Map)cachedBinderFld.get((Object)null);
            if(cachedBinders != null) {
                cachedBinders.remove("location");
            }

            // Restores the accessibility flag on the sCache field once the cache entry has been
            // removed.
            cachedBinderFld.setAccessible(false);
            IBinder newBinder = (IBinder)getServiceMtd.invoke((Object)null, new Object[] { "location" });
            invalid = !currentBinder.getClass().getName().equals(newBinder.getClass().getName());
        } catch (Throwable e) {
        }

        if(invalid) {
            throw new RuntimeException();
        }
    }

    @SuppressLint("SdCardPath")
    public static void checkDataPath(Context context) {
        Context context2 = context.getApplicationContext();
        ApplicationInfo ai = context2.getApplicationInfo();
        String path2 = context2.getFilesDir().getAbsolutePath();
        if(!path2.startsWith("/data/data/" + ai.packageName)) {
            String path3 = "/data/user/";
            if(!path2.startsWith(path3)) {
                throw new RuntimeException();
            } else {
                String remains = path2.substring(path3.length());
                if(!remains.endsWith("/" + ai.packageName + "/files")) {
                    throw new RuntimeException();
                } else {
                    // 截取用户目录编号
                    String userId = remains.substring(0, remains.length() - ai.packageName.length() - 7);
                    // An empty user segment, as in "/data/user//com.x/files", leaves userId empty
                    // and is rejected.
                    if(userId.isEmpty()) {
                        throw new RuntimeException();
                    }
                    try {
                        // A non-numeric user segment such as "ab" fails to parse and is rethrown
                        // as RuntimeException.
                        Long.parseLong(userId);
                    } catch (Throwable e) {
                        throw new RuntimeException();
                    }
                }
            }
        }
    }

    @SuppressLint("SdCardPath")
    public static void checkLogFile(Context context) {
        Context context2 = context.getApplicationContext();
        ApplicationInfo ai = context2.getApplicationInfo();

        try {
            // The stream opens without append mode, so app.log is truncated and holds the single
            // written byte after each check.
            FileOutputStream fos = new FileOutputStream(context2.getFilesDir().getAbsolutePath() + "/app.log");
            fos.write(1);
            fos.close();
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Synchronized with startLocating. Removing updates before quitting stops new fixes from
     * reaching the looper, and quitting lets run() unregister the sensors; each step swallows its
     * own failure.
     */
    public synchronized void stopLocating() {
        if(!this.invalid) {
            try {
                this.locationManager.removeUpdates((LocationListener)this);
            } catch (Throwable e) {
            }

            try {
                this.quit();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Lazily created by getHandler and bound to this thread's looper; it is not created until the
     * thread has been started.
     */
    public Handler handler;

    public Handler getHandler() {
        if(this.handler == null) {
            this.handler = new Handler(this.getLooper());
        }

        return this.handler;
    }

    /**
     * Returns false when the thread is invalid, lacks location permission (with a toast), or is
     * already running. Otherwise it starts the thread and requests GPS fixes with no time or
     * distance limit. A SecurityException or any other failure shows a toast and calls
     * stopLocating.
     */
    public synchronized boolean startLocating() {
        if(this.invalid) {
            return false;
        } else {
            boolean failedRequiredPermissions = true;
            if(PermissionChecker.checkPermission(context, "android.permission.ACCESS_FINE_LOCATION")
                    == PackageManager.PERMISSION_GRANTED) {
                failedRequiredPermissions = false;
            }

            // Coarse permission is only checked when fine permission is missing; either one is
            // enough.
            if(failedRequiredPermissions && PermissionChecker.checkPermission(context,
                    "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                failedRequiredPermissions = false;
            }

            if(failedRequiredPermissions) {
                Toast.makeText(context, R.string.app_location_access_error, Toast.LENGTH_SHORT).show();
                return false;
            }

            try {
                if(this.isAlive()) {
                    return false;
                } else {
                    this.start();
                    // HandlerThread.getLooper waits until the started thread has prepared its
                    // looper, so fixes are delivered to onLocationChanged on this thread.
                    this.locationManager.requestLocationUpdates("gps", 0L, 0F, this, this.getLooper());
                    return true;
                }
            } catch (SecurityException e) {
                Toast.makeText(context, R.string.app_location_access_error, Toast.LENGTH_SHORT).show();
                this.stopLocating();
                return false;
            } catch (Throwable e) {
                Toast.makeText(context, R.string.app_location_not_exist_error, Toast.LENGTH_SHORT).show();
                this.stopLocating();
                return false;
            }
        }
    }

    /**
     * Provider status, enable and disable events are ignored; only fixes are handled.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
