/*
 * Holds one attendance schedule row of the attendanceSchedules table as a RemoteEntity with public
 * fields and plain accessors. The attendant, time and site are referenced by UUID, and time and
 * site each carry a display label next to their id; attendantPath is a separate string. comments
 * has no accessor and label only a setter, so both are read through the public fields.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.RemoteEntity;

import java.sql.Date;
import java.util.UUID;

@EntityTable(name = "attendanceSchedules")
public class AttendanceSchedule extends RemoteEntity {
    public String label;
    public String timeLabel;
    public String siteLabel;

    public Date start;

    /**
     * cycle is a boxed Long and start a java.sql.Date, so either may be null while unset.
     */
    public Long cycle;

    public String comments;

    public String attendantPath;

    public UUID attendant;
    public UUID time;
    public UUID site;

    public UUID getAttendant() {
        return attendant;
    }

    public void setCycle(Long cycle) {
        this.cycle = cycle;
    }

    public void setAttendantPath(String attendantPath) {
        this.attendantPath = attendantPath;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public void setAttendant(UUID attendant) {
        this.attendant = attendant;
    }

    public String getAttendantPath() {
        return attendantPath;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSite(UUID site) {
        this.site = site;
    }

    public Long getCycle() {
        return cycle;
    }

    public void setSiteLabel(String siteLabel) {
        this.siteLabel = siteLabel;
    }

    public void setTime(UUID time) {
        this.time = time;
    }

    public UUID getSite() {
        return site;
    }

    public void setTimeLabel(String timeLabel) {
        this.timeLabel = timeLabel;
    }

    public String getSiteLabel() {
        return siteLabel;
    }

    public Date getStart() {
        return start;
    }

    public UUID getTime() {
        return time;
    }

    public String getTimeLabel() {
        return timeLabel;
    }

    /**
     * Lists all ten fields in declaration order, wrapping the string ones in single quotes; a null
     * field prints as null.
     */
    @Override
    public String toString() {
        return "AttendanceSchedule{" +
                "label='" + label + '\'' +
                ", timeLabel='" + timeLabel + '\'' +
                ", siteLabel='" + siteLabel + '\'' +
                ", start=" + start +
                ", cycle=" + cycle +
                ", comments='" + comments + '\'' +
                ", attendantPath='" + attendantPath + '\'' +
                ", attendant=" + attendant +
                ", time=" + time +
                ", site=" + site +
                '}';
    }
}
