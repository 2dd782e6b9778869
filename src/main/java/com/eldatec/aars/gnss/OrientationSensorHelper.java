/*
 * Turns sensor events into device orientation angles for a subclass. register prefers the
 * accelerometer plus the magnetic field sensor and falls back to the orientation sensor. Each
 * accelerometer or magnetic event is stored and the orientation recomputed from a rotation matrix,
 * while orientation-sensor readings are converted from degrees to radians directly. Both paths end
 * in onOrientationChanged with a three-element array.
 */
package com.eldatec.aars.gnss;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public abstract class OrientationSensorHelper implements SensorEventListener {
    public float[] geomagnetic;
    public float[] gravity;
    public float[] orientation;

    private void updateOrientation(boolean orientationReady) {
        if (!orientationReady) {
            float[] values = new float[3];
            float[] rotationMatrix = new float[9];
            SensorManager.getRotationMatrix(rotationMatrix, new float[9], this.gravity, this.geomagnetic);
            // getOrientation fills and returns values, so this path hands the subclass a new array
            // each time; the inclination matrix is discarded.
            this.orientation = SensorManager.getOrientation(rotationMatrix, values);
        }
        onOrientationChanged(this.orientation);
    }

    public abstract void onOrientationChanged(float[] orientation);

    /**
     * Returns false only when a sensor call throws; a null manager, or a device with none of the
     * three sensors, registers nothing yet still returns true.
     */
    public boolean register(SensorManager sensorManager) {
        Sensor accelerometer = null;
        Sensor magnetometer;
        Sensor orientationSensor;
        try {
            if (sensorManager != null) {
                // Types 1, 2 and 3 are the accelerometer, the magnetic field sensor and the
                // orientation sensor.
                accelerometer = sensorManager.getDefaultSensor(1);
                magnetometer = sensorManager.getDefaultSensor(2);
                orientationSensor = sensorManager.getDefaultSensor(3);
            } else if (sensorManager != null) {
                // not reachable: a non-null manager is handled by the branch above
                orientationSensor = sensorManager.getDefaultSensor(3);
                magnetometer = null;
            } else {
                orientationSensor = null;
                magnetometer = null;
            }
            // Without both vector sensors, the orientation sensor is used alone, and the
            // accelerometer or magnetometer that did exist is not registered.
            if (accelerometer == null || magnetometer == null) {
                if (orientationSensor != null) {
                    sensorManager.registerListener(this, orientationSensor, 1);
                    return true;
                }
                return true;
            }
            // Delay value 1 is SensorManager.SENSOR_DELAY_GAME.
            sensorManager.registerListener(this, accelerometer, 1);
            sensorManager.registerListener(this, magnetometer, 1);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void unregister(SensorManager sensorManager) {
        sensorManager.unregisterListener(this);
    }

    @Override // android.hardware.SensorEventListener
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override // android.hardware.SensorEventListener
    public void onSensorChanged(SensorEvent sensorEvent) {
        int type = sensorEvent.sensor.getType();
        if (type == 2) {
            // Values are cloned because the platform may reuse the event's array for later events.
            this.geomagnetic = (float[]) sensorEvent.values.clone();
        } else if (type == 1) {
            this.gravity = (float[]) sensorEvent.values.clone();
        } else if (type == 3) {
            // These writes go into the array held in orientation, which may be the one passed
            // earlier to onOrientationChanged, so a subclass keeping that reference sees it
            // change.
            float[] orientation = this.orientation;
            orientation[0] = (float) Math.toRadians(sensorEvent.values[0]);
            this.orientation[1] = (float) Math.toRadians(sensorEvent.values[1]);
            this.orientation[2] = (float) Math.toRadians(sensorEvent.values[2]);
            updateOrientation(true);
            return;
        } else {
            return;
        }
        updateOrientation(false);
    }

    public OrientationSensorHelper() {
        // Starting with three zeroed arrays lets the orientation-sensor branch write in place and
        // gives getRotationMatrix non-null inputs before both sensors have reported.
        float[] initialGravity = new float[3];
        initialGravity[0] = 0.0f;
        initialGravity[1] = 0.0f;
        initialGravity[2] = 0.0f;
        this.gravity = initialGravity;
        float[] initialGeomagnetic = new float[3];
        initialGeomagnetic[0] = 0.0f;
        initialGeomagnetic[1] = 0.0f;
        initialGeomagnetic[2] = 0.0f;
        this.geomagnetic = initialGeomagnetic;
        float[] initialOrientation = new float[3];
        initialOrientation[0] = 0.0f;
        initialOrientation[1] = 0.0f;
        initialOrientation[2] = 0.0f;
        this.orientation = initialOrientation;
    }
}
