/*
 * Holds one attendance absence record stored under the entity table name attendanceAbsences, with
 * public fields for the date, type, approval text, time slot, schedule, approver ids and a point
 * location. Keys are bound through the UserEntity base. The remaining accessors plainly read or
 * write fields, except the approval getter, which handles null, and the approver setter, which
 * turns any collection into a set.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityTable;
import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.UserEntity;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

@EntityTable(name = "attendanceAbsences")
public class AttendanceAbsence extends UserEntity {
    public Date date;
    public Integer type;
    public String approved;
    public String timeLabel;
    public String comments;
    /**
     * Approver ids, filled through setApproveds, which may keep the caller's own set instance
     * rather than a copy.
     */
    public Set<UUID> approveds;
    public UUID schedule;
    public UUID time;
    public Timestamp datetime;
    public Point theGeom;

    @Override
    public UserEntity initializeFromWithKeys(ApiImplContext context, AuthRequestInfo authRequestInfo) {
        super.initializeFromWithKeys(context, authRequestInfo);
        return this;
    }

    /**
     * Does the same base initialisation as initializeFromWithKeys but is typed to return
     * AttendanceAbsence, so a caller can chain further calls without casting.
     */
    public AttendanceAbsence bindAbsence(ApiImplContext context, AuthRequestInfo authRequestInfo) {
        super.initializeFromWithKeys(context, authRequestInfo);
        return this;
    }

    public String getApproved() {
        // Returns the four-letter text "null" instead of a null reference when no approval is set,
        // so callers can concatenate or compare the result without a null check.
        return this.approved == null ? "null" : this.approved;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setApproved(String approved) {
        this.approved = approved;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setDatetime(Timestamp datetime) {
        this.datetime = datetime;
    }

    /**
     * A null argument clears the field. A Set is kept as the same instance, so later changes made
     * by the caller show up here. Any other collection is copied into a new HashSet, which drops
     * duplicates: a list [a, a, b] becomes {a, b}.
     */
    public void setApproveds(Collection<UUID> approvedIds) {
        if (approvedIds == null) {
            this.approveds = null;
        } else {
            if (approvedIds instanceof Set) {
                this.approveds = (Set) approvedIds;
            } else {
                this.approveds = new HashSet<>(approvedIds);
            }
        }
    }

    public void setSchedule(UUID schedule) {
        this.schedule = schedule;
    }

    public Set<UUID> getApproveds() {
        return this.approveds;
    }

    public void setTimeLabel(String timeLabel) {
        this.timeLabel = timeLabel;
    }

    public void setTime(UUID time) {
        this.time = time;
    }

    public Date getDate() {
        return this.date;
    }

    public Timestamp getDatetime() {
        return this.datetime;
    }

    public UUID getSchedule() {
        return this.schedule;
    }

    public UUID getTime() {
        return this.time;
    }

    public String getTimeLabel() {
        return this.timeLabel;
    }

    public Integer getType() {
        return this.type;
    }

    @Override
    public String toString() {
        // Lists every data field, including theGeom and comments, which have no accessors in this
        // class; unset fields print as the word null.
        final StringBuilder sb = new StringBuilder("AttendanceAbsence{");
        sb.append(", date=").append(date);
        sb.append(", timeLabel='").append(timeLabel).append('\'');
        sb.append(", theGeom=").append(theGeom);
        sb.append(", type=").append(type);
        sb.append(", comments='").append(comments).append('\'');
        sb.append(", approved='").append(approved).append('\'');
        sb.append(", time=").append(time);
        sb.append(", schedule=").append(schedule);
        sb.append(", approveds=").append(approveds);
        sb.append(", datetime=").append(datetime);
        sb.append('}');
        return sb.toString();
    }
}
