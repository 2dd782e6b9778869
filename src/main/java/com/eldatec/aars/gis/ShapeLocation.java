/*
 * Entity for one recorded position sample, built from an Android Location plus a session id taken
 * from the auth info. fromLocationSampled does the work: it runs the keyed initialization, copies
 * the provider, time, altitude, accuracy, bearing and speed, stores the caller's interval and
 * sample index, and converts the location to a point through LocationService. fromLocation makes
 * the same call with interval 0 and sample index 0.
 */
package com.eldatec.aars.gis;

import android.location.Location;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.LocationService;
import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.UserEntity;

import java.sql.Timestamp;
import java.util.UUID;

@EntityTable(name = "shapeLocations")
public class ShapeLocation extends UserEntity {
    /**
     * Filled from authInfo.getSessionId() only while it is still null, so an id already present is
     * kept. setId and getId2 also write and read this field.
     */
    public UUID sessionId;
    public Double altitude;
    public Float accuracy;
    public String provider;
    public Float speed;
    public Float bearing;
    public Float interval;
    public Integer sampleIndex;
    public Point geometry;
    public String extra;

    /**
     * A single fix uses interval 0.0 and sample index 0.
     */
    public static ShapeLocation fromLocation(ApiImplContext context, AuthRequestInfo authInfo, LocationService locationService, Location location) {
        return fromLocationSampled(context, authInfo, locationService, location, 0.0f, 0);
    }

    public static ShapeLocation fromLocationSampled(ApiImplContext context, AuthRequestInfo authInfo, LocationService locationService, Location location, float interval, int sampleIndex) {
        ShapeLocation shapeLocation = new ShapeLocation();
        shapeLocation.initializeFromWithKeys(context, authInfo);
        if (shapeLocation.sessionId == null && authInfo != null) {
            shapeLocation.sessionId = authInfo.getSessionId();
        }
        String provider = location.getProvider();
        // Providers longer than 16 characters are cut to their first 16; for example, a
        // 20-character name keeps characters 0 to 15.
        shapeLocation.setProvider(provider.length() > 16 ? provider.substring(0, 16) : provider);
        // Location time is in epoch milliseconds, which Timestamp takes directly; this overwrites
        // any earlier timestamp.
        shapeLocation.timestamp = new Timestamp(location.getTime());
        // The Android getters return primitives, so each value is boxed. A location without
        // altitude or speed yields 0 here, not null.
        shapeLocation.setAltitude(Double.valueOf(location.getAltitude()));
        shapeLocation.setAccuracy(Float.valueOf(location.getAccuracy()));
        shapeLocation.setBearing(Float.valueOf(location.getBearing()));
        shapeLocation.setSpeed(Float.valueOf(location.getSpeed()));
        shapeLocation.setInterval(Float.valueOf(interval));
        shapeLocation.setSampleIndex(Integer.valueOf(sampleIndex));
        // The point comes from LocationService, so its axis order and any z value follow that
        // service.
        shapeLocation.setGeometry(locationService.toPoint(location));
        return shapeLocation;
    }

    /**
     * Calls the inherited setup, then fills sessionId from the auth info if it is still null; a
     * null authInfo leaves it null.
     */
    @Override
    public UserEntity initializeFromWithKeys(ApiImplContext context, AuthRequestInfo authInfo) {
        super.initializeFromWithKeys(context, authInfo);
        if (this.sessionId == null && authInfo != null) {
            this.sessionId = authInfo.getSessionId();
        }
        return this;
    }

    public Float getInterval() {
        return this.interval;
    }

    public void setGeometry(Point pointGeometry) {
        this.geometry = pointGeometry;
    }

    public void setAltitude(Double altitude) {
        this.altitude = altitude;
    }

    public void setAccuracy(Float accuracy) {
        this.accuracy = accuracy;
    }

    public void setSampleIndex(Integer sampleIndex) {
        this.sampleIndex = sampleIndex;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setId(UUID uuid) {
        this.sessionId = uuid;
    }

    public Integer getSampleIndex() {
        return this.sampleIndex;
    }

    public void setBearing(Float bearing) {
        this.bearing = bearing;
    }

    public UUID getId2() {
        return this.sessionId;
    }

    public void setInterval(Float interval) {
        this.interval = interval;
    }

    public void setSpeed(Float speed) {
        this.speed = speed;
    }

}
