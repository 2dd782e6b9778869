/*
 * Wraps one patrol event, which may be a point of interest, an alarm or a hidden danger, for
 * display in a checkable list. The type field decides which wrapped record supplies the timestamp
 * and which is preferred for coordinates. The title logic instead checks which records are
 * non-null. The getters derive a display title, a formatted time and an "x,y" coordinate string.
 */
package com.rallatra.patrol;

import org.locationtech.jts.geom.Point;

import java.text.SimpleDateFormat;

public class PatrolEvent {
    public String title;
    public PatrolAlarm alarmInfo;
    public PatrolPoi poiInfo;
    public PatrolHiddenDanger dangerInfo;
    public String label;
    public EventType type;
    /**
     * Selection state for the list. It starts unchecked.
     */
    public boolean checked = false;

    public enum EventType {
        POI, ALARM, DANGER
    }

    /**
     * Later checks overwrite earlier ones, so the alarm note wins over the POI remark, which wins
     * over the danger code. If both a POI and an alarm are set, the alarm note is returned. The
     * result is also cached in title. If no record is set, the previously stored title is
     * returned.
     */
    public String getTitle() {
        if (dangerInfo != null) {
            title = dangerInfo.code;
        }
        if (poiInfo != null) {
            title = poiInfo.remark;
        }
        if (alarmInfo != null) {
            title = alarmInfo.note;
        }
        return title;
    }

    /**
     * The type decides first. Only when type is null does it fall back to the alarm and then the
     * POI timestamp. The danger record is never a fallback. Every branch uses the same pattern,
     * for example "2024-01-02 03:04:05.67" style output.
     */
    public String formatTime() {
        if (type == EventType.POI) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SS").format(poiInfo.timestamp);
        }
        if (type == EventType.ALARM) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SS").format(alarmInfo.timestamp);
        }
        if (type == EventType.DANGER) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SS").format(dangerInfo.timestamp);
        }
        if (alarmInfo != null) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SS").format(alarmInfo.timestamp);
        }
        if (poiInfo != null) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SS").format(poiInfo.timestamp);
        }
        return null;
    }

    /**
     * The danger position is used only when the type is DANGER. After that, the POI location is
     * preferred over the alarm location. X comes first, so Point(116.3, 39.9) becomes
     * "116.3,39.9". Returns null when no usable location exists.
     */
    public String getCoordinates() {
        Point location = null;
        if (type == EventType.DANGER && dangerInfo.position != null) {
            location = dangerInfo.position;
            return location.getX() + "," + location.getY();
        }
        if (poiInfo != null && poiInfo.location != null) {
            location = poiInfo.location;
            return location.getX() + "," + location.getY();
        }
        if (alarmInfo != null && alarmInfo.location != null) {
            location = alarmInfo.location;
            return location.getX() + "," + location.getY();
        }
        return null;
    }


    public void setDangerInfo(PatrolHiddenDanger dangerInfo) {
        this.dangerInfo = dangerInfo;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setAlarmInfo(PatrolAlarm alarmInfo) {
        this.alarmInfo = alarmInfo;
    }

    public void setType(EventType type) {
        this.type = type;
    }

    public void setPoiInfo(PatrolPoi poiInfo) {
        this.poiInfo = poiInfo;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public PatrolHiddenDanger getDangerInfo() {
        return dangerInfo;
    }

    public PatrolAlarm getAlarmInfo() {
        return alarmInfo;
    }

    public PatrolPoi getPoiInfo() {
        return poiInfo;
    }

    public String getLabel() {
        return label;
    }

    public boolean isChecked() {
        return checked;
    }
}
