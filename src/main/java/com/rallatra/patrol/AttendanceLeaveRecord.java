/*
 * Entity stored in table attendanceLeaveRecords, holding one leave entry: a type code, start and
 * stop timestamps, a day count and comments. Both initializeFromWithKeys and reset run the base
 * key initialisation and then default type to 0 and days to 0.0, so a freshly initialised record
 * has neither field null.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.UserEntity;

import java.sql.Timestamp;

@EntityTable(name = "attendanceLeaveRecords")
public class AttendanceLeaveRecord extends UserEntity {

    public Integer type;
    public java.sql.Timestamp startTime;
    public java.sql.Timestamp stopTime;
    public Float days;
    public String comments;

    @Override
    public UserEntity initializeFromWithKeys(ApiImplContext context, AuthRequestInfo request) {
        super.initializeFromWithKeys(context, request);
        type = 0; days = 0.0f;
        return this;
    }

    /**
     * Does the same work as initializeFromWithKeys but returns the concrete type, so callers can
     * chain further setters without a cast.
     */
    public AttendanceLeaveRecord reset(ApiImplContext context, AuthRequestInfo request) {
        super.initializeFromWithKeys(context, request);
        type = 0; days = 0.0f;
        return this;
    }

    public Float getDays() {
        return days;
    }

    public void setDays(Float days) {
        this.days = days;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setStartTime(Timestamp startTime) {
        this.startTime = startTime;
    }

    public Timestamp getStartTime() {
        return startTime;
    }

    public void setStopTime(Timestamp stopTime) {
        this.stopTime = stopTime;
    }

    public Timestamp getStopTime() {
        return stopTime;
    }

    public Integer getType() {
        // A null type reads as 0, the same value the initialisers assign.
        return type == null ? 0 : type;
    }

    @Override
    public String toString() {
        return "AttendanceLeaveRecord{" +
                ", type=" + type +
                ", start=" + startTime +
                ", stop=" + stopTime +
                ", days=" + days +
                ", comments='" + comments + '\'' +
                '}';
    }
}
