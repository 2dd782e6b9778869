/*
 * Remote entity stored in table attendanceTimes that describes an attendance schedule. It holds a
 * start time, four AM/PM check-in and check-out values plus an overtime check-out, the set of
 * assigned human IDs and a remark, all reached through plain getters and setters.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.RemoteEntity;

import java.sql.Time;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

@EntityTable(name="attendanceTimes")
public class AttendanceTime extends RemoteEntity {

    public String name;
    public Time startTime;
    public Long amCheckIn;
    public Long amCheckOut;
    public Long pmCheckIn;
    public Long pmCheckOut;
    public Long overtimeCheckOut;
    /**
     * May be null; setHumanIds decides whether this holds the caller's own set or a fresh copy.
     */
    public Set<UUID> humanIds;
    public String remark;

    public void setName(String name) {
        this.name = name;
    }

    public Time getStartTime() {
        return startTime;
    }
    public void setStartTime(Time startTime) {
        this.startTime = startTime;
    }

    public Long getAmCheckIn() {
        return amCheckIn;
    }
    public void setAmCheckIn(Long amCheckIn) {
        this.amCheckIn = amCheckIn;
    }

    public Long getAmCheckOut() {
        return amCheckOut;
    }
    public void setAmCheckOut(Long amCheckOut) {
        this.amCheckOut = amCheckOut;
    }

    public Long getPmCheckIn() {
        return pmCheckIn;
    }
    public void setPmCheckIn(Long pmCheckIn) {
        this.pmCheckIn = pmCheckIn;
    }

    public Long getPmCheckOut() {
        return pmCheckOut;
    }
    public void setPmCheckOut(Long pmCheckOut) {
        this.pmCheckOut = pmCheckOut;
    }

    public Long getOvertimeCheckOut() {
        return overtimeCheckOut;
    }
    public void setOvertimeCheckOut(Long overtimeCheckOut) {
        this.overtimeCheckOut = overtimeCheckOut;
    }

    public Set<UUID> getHumanIds() {
        return humanIds;
    }
    /**
     * A Set argument is stored as the same instance, so later changes by the caller show here. Any
     * other collection is copied into a new HashSet, so a list [a, a, b] becomes {a, b}. Null
     * clears the field.
     */
    public void setHumanIds(Collection<UUID> humanIds) {
        if (humanIds instanceof Set) {
            this.humanIds = (Set<UUID>) humanIds;
        } else {
            this.humanIds = (humanIds == null) ? null : new HashSet<>(humanIds);
        }
    }
}
