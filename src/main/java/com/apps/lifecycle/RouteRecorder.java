/*
 * Records a route of timestamped points. start takes a store, a sampling interval in seconds and a
 * speed cap in km/h. replay feeds stored points between two timestamps to a consumer. Listeners
 * get each point and each status change.
 */
package com.apps.lifecycle;

import android.app.Activity;

import java.sql.Timestamp;
import org.locationtech.jts.geom.Point;

public interface RouteRecorder extends ObserverRegistry<RouteRecorder.RouteListener> {

    enum RouteStatus {
        IDEL, PAUSED, RUNING, ERROR
    }

    interface RouteListener {
        void onPoint(RouteRecorder.TrackPoint point);

        void onStatus(RouteRecorder.RouteStatus status);

    }

    interface TrackPoint extends Identifiable {

        Timestamp getTime();

        Point getPoint();
    }

    RouteStatus getStatus();

    void stop(Activity activity);

    void stop();

    void start(StoreProvider session, long intervalInSecs, float maxSpeedKph);

    void replay(StoreProvider session, ItemConsumer<TrackPoint> pointSet, Timestamp timeStart, Timestamp timeEnd);

}
