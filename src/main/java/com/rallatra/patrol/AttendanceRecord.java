/*
 * Holds one attendance record stored in the attendanceRecords table. It carries a point location
 * with distance, accuracy, altitude and speed, check-in and check-out flags, a date, and links to
 * a patrol region, a patrol task and a user. All fields are public and have setters, and some also
 * have getters. The two initializer methods fill the inherited key fields from the context and
 * request, then return this record so calls can be chained.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityTable;
import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.UserEntity;

import java.sql.Date;
import java.util.UUID;

@EntityTable(name = "attendanceRecords")
public class AttendanceRecord extends UserEntity {

    public String name;
    public String remark;
    /**
     * JTS point. No coordinate reference system is set or checked here.
     */
    public Point location;

    /**
     * Boxed like the other measurements, so null means the value was never supplied, which is
     * different from zero.
     */
    public Double distance;
    public Float accuracy;  //精度
    public Float altitude; //海拔
    public Boolean checkedIn;
    public Boolean checkedOut;
    public Date date;

    public String note; //备注
    public UUID regionId; //巡视区域id
    public UUID taskId; //巡视任务id
    public String status; //状态
    public Float speed; //速率

    /**
     * Has its own setter and getter, separate from any user data inherited from UserEntity.
     */
    public UUID userId;

    public void setLocation(Point location) {
        this.location = location;
    }

    public void setCheckedOut(Boolean checkedOut) {
        this.checkedOut = checkedOut;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public void setSpeed(Float speed) {
        this.speed = speed;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setRegionId(UUID regionId) {
        this.regionId = regionId;
    }

    public Boolean getCheckedOut() {
        return checkedOut;
    }

    public void setCheckedIn(Boolean checkedIn) {
        this.checkedIn = checkedIn;
    }

    public void setAltitude(Float alititude) {
        this.altitude = alititude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTaskId(UUID taskId) {
        this.taskId = taskId;
    }

    public Date getDate() {
        return date;
    }

    public UUID getRegionId() {
        return regionId;
    }

    public void setAccuracy(Float accuracy) {
        this.accuracy = accuracy;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setUserId(UUID userId) {
        this.userId = userId;
    }

    public Boolean getCheckedIn() {
        return checkedIn;
    }

    public UUID getTaskId() {
        return taskId;
    }

    public String getName() {
        return name;
    }

    public UUID getUserId() {
        return userId;
    }

    public String getRemark() {
        return remark;
    }


    /**
     * Adds nothing to the base initialisation. It only narrows the contract so callers get this
     * same instance back.
     */
    @Override
    public UserEntity initializeFromWithKeys(ApiImplContext context, AuthRequestInfo request) {
        super.initializeFromWithKeys(context, request);

        return this;
    }

    /**
     * Calls the base initializer directly and returns the concrete type, so callers can chain
     * AttendanceRecord setters without a cast.
     */
    public AttendanceRecord readFields(ApiImplContext context, AuthRequestInfo request) {
        super.initializeFromWithKeys(context, request);

        return this;
    }

}
