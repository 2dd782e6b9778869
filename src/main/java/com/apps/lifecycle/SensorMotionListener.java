/*
 * Sets the owning sensor's stationary field from accelerometer readings, sampling at most every
 * 100 ms. Each sample is compared with the one before. A large enough change records the motion
 * time and sets the field to true; after 1000 ms with no such change it becomes false. Two value
 * arrays are swapped between samples rather than reallocated.
 */
package com.apps.lifecycle;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.SystemClock;

public class SensorMotionListener implements SensorEventListener {
    public float[] values;
    public long lastMotionTime;
    public long lastTime;
    public float[] prevValues;
    public long prevTime;
    public final QualifiedLocationSensor owner;

    public SensorMotionListener(QualifiedLocationSensor master) {
        this.owner = master;
        this.lastTime = 0L;
        this.prevValues = new float[3];
        this.prevTime = 0L;
        this.values = new float[3];
        this.lastMotionTime = SystemClock.elapsedRealtime();
        SystemClock.elapsedRealtime();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public void onSensorChanged(SensorEvent event) {
        long time = SystemClock.elapsedRealtime();
        // Type 1 is Sensor.TYPE_ACCELEROMETER; events from other sensors are ignored.
        if (event.sensor.getType() == 1) {
            // Samples arriving under 100 ms after the last kept one are discarded, which also
            // keeps the elapsed divisor at 100 or more.
            if (time - this.lastTime < 100L) {
                return;
            }

            // prevTime briefly holds the current time so that elapsed below is the gap since the
            // last kept sample.
            this.prevTime = time;
            System.arraycopy(event.values, 0, this.values, 0, 3);
            // The first kept sample has no predecessor, so it only seeds the buffers.
            if (this.lastTime != 0L) {
                // rate of change of the acceleration vector between the two latest samples
                float dx = this.prevValues[0] - this.values[0];
                float dy = this.prevValues[1] - this.values[1];
                float dz = this.prevValues[2] - this.values[2];
                double change = Math.sqrt(dz * dz + (dy * dy + dx * dx));
                double elapsed = this.prevTime - this.lastTime;
                // For example, a change of 1.5 over 120 ms gives 125, which counts as motion; a
                // change of 1.0 over 120 ms gives about 83, which does not. In effect the cut-off
                // is 0.01 per ms.
                if (change / elapsed * 10000.0 >= 100.0) {
                    this.lastMotionTime = time;
                    this.owner.stationary = true;
                } else if (this.owner.stationary && time - this.lastMotionTime >= 1000L) {
                    this.owner.stationary = false;
                }
            }

            // The just-read values become prevValues, and the old array becomes the next write
            // buffer.
            this.prevTime = this.lastTime;
            this.lastTime = time;
            float[] values = this.prevValues;
            this.prevValues = this.values;
            this.values = values;
        }

    }
}
