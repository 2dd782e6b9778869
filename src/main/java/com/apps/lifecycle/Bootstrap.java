package com.apps.lifecycle;

import android.content.Context;

/**
 * Start step that follows ContextHolder.init: it takes over the held application context and
 * fails at once when the holder was never set.
 */
public class Bootstrap {
    public final Context context;

    public Bootstrap() {
        context = ContextHolder.context;
        if (context == null)
            throw new IllegalStateException("ContextHolder.init must run before Bootstrap");
    }
}
