/*
 * Holds one stored GNSS fix tied to a track UUID, and TrackPointTable maps it to the track_point
 * table. fromLocation turns an Android Location into a point by way of the LocationService.
 * getTime and getPoint expose the timestamp and geometry to RouteRecorder listeners such as the
 * track layer.
 */
package com.eldatec.aars.gnss;

import android.location.Location;

import com.apps.lifecycle.EntityBase;
import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.LocationService;
import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.RouteRecorder;

import java.sql.Timestamp;
import java.util.UUID;

/**
 * 轨迹点元数据
 */
@EntityTable(name = "trackPoints")
public class TrackPoint extends EntityBase implements RouteRecorder.TrackPoint {

    /**
     * 轨迹标识
     */
    public UUID track;

    /**
     * 开机后经过的时间(纳秒)
     */
    public Long elapsedRealtimeNanos;

    /**
     * GNSS时间戳
     */
    public Timestamp timestamp;

    /**
     * 点位置
     */
    public Point geom;

    /**
     * 高度(米)
     */
    public Double altitude;

    /**
     * 方向(正北为0, 正东为90) (度)
     */
    public Float bearing;

    /**
     * 速度(米/秒)
     */
    public Float speed;

    /**
     * 精度(米)
     */
    public Float accuracy;

    /**
     * 定位模式(gps,network,passive)
     */
    public String mode;


    /**
     * 转换 TrackPoint
     */
    public static TrackPoint fromLocation(UUID track, LocationService locator, Location location) {
        // The timestamp comes from Location.getTime, milliseconds since the epoch, and the
        // geometry from locator.toPoint, so the coordinate order and reference system are whatever
        // the locator produces.
        TrackPoint trackPoint = new TrackPoint();
        trackPoint.setTrack(track);

        String mode = location.getProvider();
        // Provider names longer than 16 characters are cut to their first 16, which fits the
        // VARCHAR(16) mode column. A 20-character name becomes 16 characters, and a 16-character
        // name is kept whole.
        if (mode.length() > 16) {
            mode = mode.substring(0, 16);
        }
        trackPoint.setElapsedRealtimeNanos(location.getElapsedRealtimeNanos());
        trackPoint.setMode(mode);
        trackPoint.setTimestamp(new Timestamp(location.getTime()));

        Point pointGeometry = locator.toPoint(location);
        trackPoint.setGeom(pointGeometry);

        trackPoint.setAltitude(location.getAltitude());
        trackPoint.setAccuracy(location.getAccuracy());
        trackPoint.setBearing(location.getBearing());
        trackPoint.setSpeed(location.getSpeed());
        // es is fixed at 2 for every point built here, and TrackPointTable writes it unchanged to
        // the es column.
        trackPoint.es = 2;
        return trackPoint;
    }


    public void setGeom(Point geom) {
        this.geom = geom;
    }

    public void setAltitude(Double altitude) {
        this.altitude = altitude;
    }

    public void setAccuracy(Float accuracy) {
        this.accuracy = accuracy;
    }

    public void setElapsedRealtimeNanos(Long elapsedRealtimeNanos) {
        this.elapsedRealtimeNanos = elapsedRealtimeNanos;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setTimestamp(Timestamp timeStamp) {
        this.timestamp = timeStamp;
    }


    public void setTrack(UUID track) {
        this.track = track;
    }

    public void setBearing(Float bearing) {
        this.bearing = bearing;
    }

    public void setSpeed(Float speed) {
        this.speed = speed;
    }

    /**
     * Returns the java.sql.Timestamp, a java.util.Date subclass; the track layer calls getTime()
     * on it to get the milliseconds it stores in lastTime.
     */
    @Override
    public Timestamp getTime() {
        return timestamp;
    }

    @Override
    public Point getPoint() {
        return geom;
    }
}
