/*
 * Adds to the interval sensor a stationary flag, a threshold and a history of fixes with their
 * flags. SensorMotionListener writes the stationary flag from accelerometer data. The sensor
 * manager is taken from the context at construction.
 */
package com.apps.lifecycle;

import android.content.Context;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;

import java.util.LinkedList;
import java.util.List;

public abstract class QualifiedLocationSensor extends IntervalLocationSensor {
    public static final String TAG = "QualifiedLocation";
    public SensorManager sensorManager;
    public SensorEventListener sensorListener;
    public boolean stationary = true;
    /**
     * Any non-positive threshold is stored as Float.MAX_VALUE.
     */
    public float stationaryThreshold = Float.MAX_VALUE;
    public List<QualifiedLocationSensor.QualifiedFix> history = new LinkedList<>();

    private void applyThreshold(float threshold) {
        this.stationaryThreshold = threshold;
        if (this.stationaryThreshold <= 0.0F) {
            this.stationaryThreshold = Float.MAX_VALUE;
        }

    }

    /**
     * While the looper runs, the change is posted to its thread; otherwise it is applied directly.
     * For example, −1 becomes Float.MAX_VALUE, while 25 stays 25.
     */
    public void setThreshold(float threshold) {
        if (this.getLooper() != null) {
            this.getHandler().post(() -> {
                this.applyThreshold(threshold);
            });
        } else {
            this.stationaryThreshold = threshold;
            if (threshold <= 0.0F) {
                this.stationaryThreshold = Float.MAX_VALUE;
            }
        }

    }

    public QualifiedLocationSensor(Context ctx) {
        super(ctx);
        this.sensorManager = (SensorManager)ctx.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * One fix with its two flags; the constructor's gpsMode argument is stored as drifted.
     */
    public static class QualifiedFix {
        public final Location location;
        public final boolean qualified;
        public final boolean drifted;

        public QualifiedFix(Location location, boolean qualified, boolean gpsMode) {
            this.location = location;
            this.qualified = qualified;
            this.drifted = gpsMode;
        }
    }
}
