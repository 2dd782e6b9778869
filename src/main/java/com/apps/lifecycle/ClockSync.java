/*
 * A singleton clock that adds a server-derived offset to system time, and keeps the first non-null
 * context passed to init, preferring its application context.
 */
package com.apps.lifecycle;

import android.content.Context;

public class ClockSync {
    public Context context = null;
    public long offsetMillis = 0;
    public static final ClockSync INSTANCE = new ClockSync();

    public static ClockSync getInstance() {
        return INSTANCE;
    }

    public long currentTime() {
        return System.currentTimeMillis() + offsetMillis;
    }

    public String currentTimeText() {
        return StringUtils4.newBuilder("").append(currentTime()).toString();
    }

    public void setServerTime(long serverTime) {
        // The offset is server time minus local time: for example, server 1500 and local 1000 give
        // 500, so currentTime then reads 500 ms ahead.
        offsetMillis = serverTime - System.currentTimeMillis();
    }

    public synchronized void init(Context ctx) {
        if (context == null) {
            if (ctx == null) {
                return;
            }

            if (ctx.getApplicationContext() != null) {
                context = ctx.getApplicationContext();
            } else {
                context = ctx;
            }
        }

    }
}
