/*
 * Holds a geometry with a calibration value, and reports duration, speed and whether it lies
 * within a radius of an origin. Listeners hear of new geometry and of changes to the enabled
 * state.
 */
package com.apps.lifecycle;

import org.locationtech.jts.geom.Geometry;

public interface Sample {

    interface SampleListener {
        void onGeometry(Geometry geometry);

        void onEnabledChanged(boolean enabled);
    }

    void setGeometry(Geometry geometry, double calibration);

    Geometry getGeometry();

    void update(float ratio, long luration);

    long getDuration();

    void reset();

    boolean withinRadius(double originX, double originY, double radius);

    float getSpeed();


}
