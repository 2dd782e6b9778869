/*
 * Stand-in for TalkingData analytics (com.tendcloud.tenddata.TCAgent, not served): no analytics
 * server; errors handed to it are written to the Android log, and with uncaught-exception
 * reporting on, crashes are logged too before the previous handler runs.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public final class TCAgent {
    private static final String TAG = "TCAgent";

    /** Logs the agent's own start-up when true. */
    public static boolean LOG_ON = true;

    private static Context context;
    private static Thread.UncaughtExceptionHandler handler;

    private TCAgent() {
    }

    public static synchronized void init(Context ctx) {
        context = ctx;
        if (LOG_ON) {
            Log.i(TAG, "init " + (ctx == null ? null : ctx.getPackageName()));
        }
    }

    public static synchronized void setReportUncaughtExceptions(boolean enable) {
        if (enable && handler == null) {
            Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            handler = (thread, error) -> {
                onError(context, error);
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            };
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    public static void onError(Context ctx, Throwable error) {
        Log.e(TAG, "error reported", error);
    }
}
