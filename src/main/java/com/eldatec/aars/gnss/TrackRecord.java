/*
 * Entity stored in the "tracks" table, one row per track, with a UUID, timestamp, duration, name,
 * remark, group id and a LineString geometry; setters exist for only four of these fields, and the
 * rest are written directly as public fields.
 */
package com.eldatec.aars.gnss;

import org.locationtech.jts.geom.LineString;
import com.apps.lifecycle.EntityBase;
import com.apps.lifecycle.EntityTable;

import java.sql.Timestamp;
import java.util.UUID;

@EntityTable(name = "tracks")
public class TrackRecord extends EntityBase {
    public UUID uuid;
    public Timestamp timestamp;
    public Long durationMs;
    public String name;
    public String remark;
    public Long groupId;
    public LineString extra;

    public Long getGroupId() {
        return this.groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    public void setDurationMs(Long durationMs) {
        this.durationMs = durationMs;
    }
}
