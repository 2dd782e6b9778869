/*
 * Stores one location fix as a row of the patrolLocations table and serves it as a ValuedSyncItem
 * whose value is the point geometry. fromLocation is the usual way to build one: it initialises
 * the entity keys from the context and request, then copies provider, time, altitude, accuracy,
 * bearing, speed and the point that LocationService converts. The deprecated getRangerIdOrDefault
 * falls back to a random default ID fixed when the class loads.
 */
package com.rallatra.patrol;

import android.location.Location;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityTable;
import org.locationtech.jts.geom.Geometry;
import com.apps.lifecycle.LocationService;
import com.apps.lifecycle.PatrolTask;
import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.UserEntity;
import com.apps.lifecycle.ValuedSyncItem;

import java.sql.Timestamp;
import java.util.UUID;

@EntityTable(name = "patrolLocations")
public class PatrolLocation
        extends UserEntity
        implements ValuedSyncItem {

    /**
     * Generated once when the class loads, so it differs between process runs.
     */
    public static final UUID defaultId = UUID.randomUUID();
    public UUID rangerId;//该记录指向的具体责任区
    public String provider;
    public Double altitude;
    public Float accuracy;
    public Float bearing;
    public Float speed;
    public Float offset;
    public Integer sequence;
    public PatrolTask.PatrolState source;
    public Boolean valid;
    public String label;
    public Point point;
    public String note;


    @Override
    public UserEntity initializeFromWithKeys(ApiImplContext context, AuthRequestInfo request) {
        super.initializeFromWithKeys(context,request);
        return this;
    }

    @Override
    public Geometry getValues() {
        return point;
    }

    /**
     * Shorthand for the full overload with an offset and sequence of 0.
     */
    public static PatrolLocation fromLocation(ApiImplContext context, AuthRequestInfo request, LocationService locationService, Location location) {
        return fromLocation(context, request, locationService, location, 0, 0);
    }

    //转换成数据库用的格式
    public static PatrolLocation fromLocation(ApiImplContext context, AuthRequestInfo request,
                                              LocationService locationService, Location location,
                                              float offset, int sequence) {
        // rangerId, source, valid, label and note are left unset here; callers fill them as
        // needed.
        PatrolLocation newObject = new PatrolLocation();
        newObject.initializeFromWithKeys(context,request);

        // Providers longer than 16 characters are cut to their first 16, so a 20-character name
        // keeps characters 0 to 15; a null provider would throw on length().
        String provider = location.getProvider();
        if (16 < provider.length()) {
            provider = provider.substring(0, 16);
        }
        newObject.setProvider(provider);
        // Location time is in milliseconds since the epoch, which Timestamp takes directly.
        newObject.timestamp = new Timestamp(location.getTime());
        // The primitive values from Location are boxed into the wrapper-typed fields, so altitude,
        // accuracy, bearing and speed are never null after this method.
        newObject.setAltitude(location.getAltitude());//海拔
        newObject.setAccuracy(location.getAccuracy());//精度
        newObject.setBearing(location.getBearing());//方位
        newObject.setSpeed(location.getSpeed());//速度
        newObject.setOffset(offset);//距离
        newObject.setSequence(sequence);//序列号
        newObject.setPoint(locationService.toPoint(location));//定位信息点的空间数据
        return newObject;
    }

    public UUID getRangerId() {
        return rangerId;
    }

    public void setRangerId(UUID rangerId) {
        this.rangerId = rangerId;
    }

    /**
     * Returns defaultId when no ranger is set, so every unassigned fix in one run reports the same
     * ID.
     */
    @Deprecated
    public UUID getRangerIdOrDefault() {
        if (null == rangerId) {
            return defaultId;
        } else {
            return rangerId;
        }
    }

    @Deprecated
    public void setRangerIdLegacy(UUID rangerId) {}

    public void setProvider(String provider) {
        this.provider = provider;
    }




    public void setBearing(Float bearing) {
        this.bearing = bearing;
    }

    public void setOffset(Float offset) {
        this.offset = offset;
    }

    public void setSpeed(Float speed) {
        this.speed = speed;
    }

    public Float getOffset() {//距离
        return offset;
    }

    public Integer getSequence() {//序列号
        return sequence;
    }

    public void setSequence(Integer seqno) {
        this.sequence = seqno;
    }

    public PatrolTask.PatrolState getSource() {//数据来源
        return source;
    }

    public void setSource(PatrolTask.PatrolState source) {
        this.source = source;
    }

    @Override
    public String getLabel() {
        return label;
    }

    /** The fix's source (the "mode" sent to the server). */
    public String getCode() {
        return provider;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setAltitude(Double altitude) {//高度
        this.altitude = altitude;
    }

    public void setAccuracy(Float accuracy) {//精度
        this.accuracy = accuracy;
    }

    public void setPoint(Point point) {//定位信息空间点数据
        this.point = point;
    }

    /**
     * Returns the stored Boolean, which is null until setValid is called; unboxing it into a
     * boolean would then throw.
     */
    public Boolean isValid() {
        return valid;
    }

    public void setValid(Boolean valid) {
        this.valid = valid;
    }

}
