/*
 * Location tracking engine with start, pause, stop and update, configured with a distance filter,
 * minimum time, provider type, geometry filter and terrain limit. It reports count, speed,
 * heading, start and end points, and an int status that describe turns into text and status
 * listeners receive.
 */
package com.apps.lifecycle;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Point;

public interface TrackingController {
    void addStatusListener(StatusListener listener);
    void removeStatusListener(StatusListener listener);
    int getCount();
    void start();
    void stop();
    void pause();
    double getSpeed();
    Point getStartPosition();
    Point getEndPosition();
    int getStatus();
    String describe(int status);
    float getHeading();
    void configure(int distanceFilter, int minTime, String providerType, Geometry filter, float terrainMax);

    void update();

    interface StatusListener{
        void onStatusChanged(int status);
    }
}
