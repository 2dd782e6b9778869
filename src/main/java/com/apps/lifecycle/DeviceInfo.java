package com.apps.lifecycle;

import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * What the app knows of the device it runs on: maker and model, system version and screen
 * density, read once from a context (ScreenUtil.init fills it when the chat screens start).
 */
public final class DeviceInfo {
    public static final String TAG = "DeviceInfo";

    public static Context appContext;
    public static String model;
    public static int sdkVersion;
    public static int densityDpi;

    private DeviceInfo() {
    }

    public static void init(Context context) {
        if (context == null) {
            return;
        }
        appContext = context.getApplicationContext();
        model = Build.MANUFACTURER + " " + Build.MODEL;
        sdkVersion = Build.VERSION.SDK_INT;
        densityDpi = appContext.getResources().getDisplayMetrics().densityDpi;
        Log.d(TAG, "model=" + model + " sdk=" + sdkVersion + " densityDpi=" + densityDpi);
    }
}
