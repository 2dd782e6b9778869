/*
 * Process-wide singleton, created on first use, that owns one HandlerThread named "gis". post
 * queues runnables so they run one at a time, in posting order, off the UI thread, and drops them
 * when the thread is not alive.
 */
package com.apps.lifecycle;

import android.os.Handler;
import android.os.HandlerThread;

// Shared background thread that runs posted tasks
public final class GisWorker {

    public static final Object lock = new Object();
    public static GisWorker instance;
    public HandlerThread thread;

    public static GisWorker getInstance() {
        // The lock lets concurrent first callers create only one instance.
        synchronized (lock) {
            if (instance == null) {
                instance = new GisWorker();
            }
            return instance;
        }
    }

    public Handler handler;

    public GisWorker() {
        if (thread == null) {
            thread = new HandlerThread("gis");
            thread.start();
            if (handler != null) {
                handler.removeCallbacks((Runnable) null);
                handler = null;
            }
            handler = new Handler(thread.getLooper());
        }
    }


    private boolean isReady() {
        return thread != null && thread.isAlive()
                && handler != null;
    }

    public void post(Runnable runnable) {
        if (isReady()) handler.post(runnable);
    }
}
