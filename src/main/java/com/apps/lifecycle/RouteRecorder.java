package com.apps.lifecycle;

import android.app.Activity;

import java.sql.Timestamp;

public interface RouteRecorder extends ObserverRegistry<RouteRecorder.RouteListener> {

    /**
     * Renaming these constants changes their name() and valueOf strings.
     */
    enum RouteStatus {
        IDEL, PAUSED, RUNING, ERROR
    }

    /**
     * Listeners receive each recorded point and every status change.
     */
    interface RouteListener {
        void onPoint(RouteRecorder.TrackPoint point);

        void onStatus(RouteRecorder.RouteStatus status);

    }

    interface TrackPoint extends Identifiable {

        Timestamp getTime();

        PointGeometry getPoint();
    }

    RouteStatus getStatus();

    void start(Activity activity);

    void stop();

    void record(StoreProvider session, long intervalInSecs, float maxSpeedKph);

    void replay(StoreProvider session, TrackPointSet<TrackPoint> pointSet, Timestamp timeStart, Timestamp timeEnd);

}
