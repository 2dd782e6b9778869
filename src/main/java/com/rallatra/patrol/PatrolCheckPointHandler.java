/*
 * Runs posted tasks on one background looper thread named PatrolCheckPoint, shared through a
 * lazily created singleton. The constructor starts that thread and binds a Handler to its looper.
 * post, postDelayed and removeCallback all pass through isReady and silently do nothing once the
 * thread has stopped or the handler is missing.
 */
package com.rallatra.patrol;

import android.os.Handler;
import android.os.HandlerThread;

public final class PatrolCheckPointHandler {

    public static final Object lock = new Object();
    public static PatrolCheckPointHandler instance;

    /**
     * Creation happens under lock, so concurrent first callers all receive the same instance and
     * the same thread.
     */
    public static PatrolCheckPointHandler getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new PatrolCheckPointHandler();
            }
            return instance;
        }
    }

    public HandlerThread thread;
    public Handler handler;

    public PatrolCheckPointHandler() {
        if (thread == null) {
            thread = new HandlerThread("PatrolCheckPoint");
            thread.start();
            if (handler != null) {
                handler.removeCallbacks(null);
                handler = null;
            }
            handler = new Handler(thread.getLooper());
        }
    }

    public void post(Runnable runnable) {
        if (isReady()) {
            handler.post(runnable);
        }
    }

    public void postDelayed(Runnable r, long delayMillis) {
        if (isReady()) {
            handler.postDelayed(r, delayMillis);
        }
    }

    public boolean isReady() {
        return thread != null && thread.isAlive() && handler != null;
    }

    public void removeCallback(Runnable runnable) {
        if (isReady()) {
            handler.removeCallbacks(runnable);
        }
    }

}
