/*
 * Static screen helper: getInstance stores a context, and init caches screen width, height and
 * density from the application's display metrics. dpToPx and getScreenWidth read through those.
 * getInstance must have run with a non-null context before dpToPx or getResources, which otherwise
 * dereference a null context.
 */
package com.eldatec.aars.chatmedia;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import com.apps.lifecycle.DeviceInfo;

public class ScreenUtil {

    /**
     * 上下文
     */
    public static Context appContext;

    /**
     * 屏幕宽
     */
    public static int screenWidth;

    /**
     * 屏幕高
     */
    public static int screenHeight;

    /**
     * density倍数
     */
    public static float density;

    /**
     * 单例对象
     */
    public static ScreenUtil instance;

    public static final String TAG = "com.eldatec.aars.im.f";

    public static int dpToPx(int dpValue) {
        Resources res = getResources();
        float scale = res.getDisplayMetrics().density;
        // Rounds to the nearest pixel: with density 2.75, 10 dp gives 27.5 + 0.5 = 28.0, cast to
        // 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void init(Context context) {
        if (null == context) {
            return;
        }
        // This local shadows the static appContext, so init reads metrics from the application
        // context but does not set the static field.
        Context appContext = context.getApplicationContext();
        Resources r = appContext.getResources();
        DisplayMetrics dm = r.getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
        DeviceInfo.init(context);
        getNavigationBarHeight(context);
        Log.d(TAG, "screenWidth=" + screenWidth + " screenHeight=" + screenHeight + " density=" + density);
    }

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        //获取NavigationBar的高度
        int height = 0;
        // getIdentifier returns 0 when the resource is absent, so the height stays 0 in that case.
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId);
        }
        return height;
    }

    public static int getScreenWidth() {
        // A width of 0 means init has not run. If no context was stored yet, init returns early
        // and 0 is returned.
        if (screenWidth == 0) {
            init(getAppContext());
        }
        return screenWidth;
    }

    public static Resources getResources() {
        return getAppContext().getResources();
    }

    public static ScreenUtil getInstance(Context context) {
        // Only the first call stores its context; later calls return the same instance and ignore
        // their argument.
        if (null == instance) {
            instance = new ScreenUtil();
            appContext = context;
        }
        return instance;
    }
}
