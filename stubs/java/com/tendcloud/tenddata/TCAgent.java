/*
 * Stand-in for TalkingData analytics (com.tendcloud.tenddata.TCAgent, not served): no analytics
 * server; errors handed to it are written to the Android log.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public final class TCAgent {
    private static final String TAG = "TCAgent";

    /** Logs the agent's own start-up when true. */
    public static boolean LOG_ON = true;

    private static Context context;
    private static boolean reportUncaughtExceptions;

    private TCAgent() {
    }

    public static synchronized void init(Context ctx) {
        context = ctx;
        if (LOG_ON) {
            Log.i(TAG, "init " + (ctx == null ? null : ctx.getPackageName()));
        }
    }

    /** Only recorded: the app's own crash handler already hands crashes to its reporters. */
    public static synchronized void setReportUncaughtExceptions(boolean enable) {
        reportUncaughtExceptions = enable;
    }

    public static void onError(Context ctx, Throwable error) {
        Log.e(TAG, "error reported", error);
    }
}
