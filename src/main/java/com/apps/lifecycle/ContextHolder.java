package com.apps.lifecycle;

import android.content.Context;

/**
 * Keeps the application context for code that runs without one of its own (EarlyWarningHandler
 * sets it at login, before the warning handling is bootstrapped).
 */
public final class ContextHolder {
    static Context context;

    private ContextHolder() {
    }

    public static synchronized void init(Context ctx) {
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
    }
}
