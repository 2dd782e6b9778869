/*
 * Holds one battery reading stored in the patrolBatteries table: level, capacity, voltage, a
 * location and the device it came from. Both initializers fill the inherited keys from the
 * request. If no record id was set beforehand, they use the request's session id as the record id.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityTable;
import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.UserEntity;

import java.util.UUID;

@EntityTable(name = "patrolBatteries")
public class PatrolBattery extends UserEntity {

    public Integer level;
    public Integer capacity;
    public Integer voltage;
    public Point location;

    public Integer getVoltage() {
        return voltage;
    }

    public void setVoltage(Integer voltage) {
        this.voltage = voltage;
    }

    public UUID deviceId;

    @Override
    public UserEntity initializeFromWithKeys(ApiImplContext context, AuthRequestInfo request) {
        super.initializeFromWithKeys(context, request);
        // This fallback runs only when recordId is still null, so an id set through setRecordId
        // before initialisation is kept.
        if(recordId == null)
            recordId = request.getSessionId();

        return this;
    }

    /**
     * Repeats the override's steps through the base method and returns the concrete type for
     * chaining.
     */
    public PatrolBattery readFields(ApiImplContext context, AuthRequestInfo request) {
        super.initializeFromWithKeys(context, request);
        if(recordId == null)
            recordId = request.getSessionId();

        return this;
    }

    public void setDeviceId(UUID deviceId) {
        this.deviceId = deviceId;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public void setRecordId(UUID recordId) { this.recordId = recordId; }

    public UUID getDeviceId() {
        return deviceId;
    }

    /**
     * Declared after the methods that use it. Java field order does not affect access.
     */
    public UUID recordId;


    public void setCapacity(Integer capacity) {
        this.capacity = capacity;
    }

    public Integer getCapacity() {
        return capacity;
    }

    public UUID getRecordId() {
        return recordId;
    }
}
