/*
 * Adds two things to the location thread: a minimum update interval, floored at 3000 ms, and the
 * elapsed-realtime timestamp of the last regular-mode fix.
 */
package com.apps.lifecycle;

import android.content.Context;
import android.location.Location;
import android.os.SystemClock;

public abstract class IntervalLocationSensor extends AbstractLocationThread {
    public long lastQualifiedTime;
    public long minInterval;

    public IntervalLocationSensor(Context ctx) {
        super(ctx);
        this.lastQualifiedTime = SystemClock.elapsedRealtime();
        this.minInterval = 3000L;
    }

    /**
     * Applies the floor: 1000 becomes 3000, while 5000 stays 5000.
     */
    private void applyInterval(long interval) {
        this.minInterval = interval;
        if (this.minInterval < 3000L) {
            this.minInterval = 3000L;
        }

    }

    /**
     * While the thread has a looper, the change is posted so it runs on that thread. Otherwise it
     * is applied at once with the same 3000 ms floor.
     */
    public void setInterval(long interval) {
        if (this.getLooper() != null) {
            this.getHandler().post(() -> this.applyInterval(interval));
        } else {
            this.minInterval = interval;
            if (this.minInterval < 3000L) {
                this.minInterval = 3000L;
            }
        }

    }

    @Override
    public void onLocationUpdate(Location location, boolean regularMode, boolean gpsMode) {
        // Only regular-mode fixes refresh lastQualifiedTime.
        if (regularMode) {
            this.lastQualifiedTime = SystemClock.elapsedRealtime();
        }

    }

}
