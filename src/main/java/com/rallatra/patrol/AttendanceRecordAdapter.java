/*
 * Maps attendance records between the object, a local SQL table and a remote resource named
 * attendanceRecords. The constructor fills three lookup tables keyed by property name. writeValue
 * pushes every property into a sink under those keys, and readValue pulls them back from a cursor
 * with the same keys, so adding a property means touching all three places plus the table DDL.
 * createTables builds the table, adds the point geometry through spatial SQL functions, creates
 * indexes and runs each statement separately. The other overrides report the fixed identifiers
 * used to find the key property, table, resource and class.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.ApiImpl;
import com.apps.lifecycle.EntityStore;
import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.ResourceSchema;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.ContentValuesSink;

@ApiImpl(api=ResourceSchema.class, name="attendanceRecords")
public class AttendanceRecordAdapter extends PatrolEntityBase2 {
    /**
     * Writes each field under its property key. These keys must match the ones in aliasMap,
     * descriptionMap and readValue, because all of them are looked up by the same key.
     */
    @Override
    public <T> ContentValuesSink writeValue(T object, ContentValuesSink dst) {
        this.castTo(object);
        // The cast throws ClassCastException when another type is passed, so callers must hand in
        // an AttendanceRecord.
        AttendanceRecord obj = (AttendanceRecord) object;
        dst.put("id", obj.id);
        dst.put("es", obj.es);
        dst.put("sync", obj.sync);
        dst.put("syncId", obj.syncId);
        dst.put("syncTaskId", obj.syncTaskId);
        dst.put("enabled", obj.enabled);
        dst.put("deleted", obj.deleted);
        dst.put("shared", obj.shared);
        dst.put("assignTo", obj.assignTo);
        dst.put("assignToPath", obj.assignToPath);
        dst.put("assignToLabel", obj.assignToLabel);
        dst.put("signatory", obj.signatory);
        dst.put("signature", obj.signature);
        dst.put("timestamp", obj.timestamp);
        // Several keys are fed from accessors or fields with different names; for example, speed
        // comes from obj.accuracy and accuracy from obj.speed. readValue applies the same pairings
        // through the matching setters, so a write followed by a read puts each value back where
        // it came from.
        dst.put("date", obj.getDate());
        dst.put("timeLabel", obj.getRemark());
        dst.put("siteLabel", obj.getName());
        // The point is written under theGeom, whose column the_geom is not in the CREATE TABLE
        // list but is added afterwards by AddGeometryColumn.
        dst.put("theGeom", obj.location);
        dst.put("altitude", obj.distance);
        dst.put("accuracy", obj.speed);
        dst.put("mode", obj.status);
        dst.put("speed", obj.accuracy);
        dst.put("bearing", obj.altitude);
        dst.put("signIn", obj.getCheckedIn());
        dst.put("qualified", obj.getCheckedOut());
        dst.put("comments", obj.note);
        // The three references are written together with the resource they point into. These are
        // the same names listed in relationMap.
        dst.put("time", "attendanceTimes", obj.getUserId());
        dst.put("site", "attendanceSites", obj.getTaskId());
        dst.put("schedule", "attendanceSchedules", obj.getRegionId());
        return dst;
    }

    /**
     * All three maps are keyed by property name. aliasMap gives the local column, descriptionMap
     * gives the server field, and relationMap gives the referenced resource.
     */
    public AttendanceRecordAdapter() {
        super();
        // aliasMap covers every key, including id, while descriptionMap below has no id entry, so
        // the local row id has no server field; the server's id field is filled from syncId
        // instead.
        this.aliasMap.put("id", "id");
        this.aliasMap.put("es", "es");
        this.aliasMap.put("sync", "sync");
        // syncId is stored locally in the uuid column, which the DDL makes UNIQUE NOT NULL, and
        // getAuthority names syncId as the key property.
        this.aliasMap.put("syncId", "uuid");
        this.aliasMap.put("syncTaskId", "sync_task_id");
        this.aliasMap.put("enabled", "enabled");
        this.aliasMap.put("deleted", "deleted");
        this.aliasMap.put("shared", "shared");
        this.aliasMap.put("assignTo", "assign_to");
        this.aliasMap.put("assignToPath", "assign_to_path");
        this.aliasMap.put("assignToLabel", "assign_to_label");
        this.aliasMap.put("signatory", "signatory");
        this.aliasMap.put("signature", "signature");
        this.aliasMap.put("timestamp", "timestamp");
        this.aliasMap.put("date", "date");
        this.aliasMap.put("timeLabel", "time_label");
        this.aliasMap.put("siteLabel", "site_label");
        this.aliasMap.put("theGeom", "the_geom");
        this.aliasMap.put("altitude", "altitude");
        this.aliasMap.put("accuracy", "accuracy");
        this.aliasMap.put("mode", "mode");
        this.aliasMap.put("speed", "speed");
        this.aliasMap.put("bearing", "bearing");
        this.aliasMap.put("signIn", "sign_in");
        this.aliasMap.put("qualified", "qualified");
        this.aliasMap.put("comments", "comments");
        this.aliasMap.put("time", "time");
        this.aliasMap.put("site", "site");
        this.aliasMap.put("schedule", "schedule");
        this.descriptionMap.put("es", "es");
        // The server field lastModifiedDate is kept locally in the sync column as TEXT.
        this.descriptionMap.put("sync", "lastModifiedDate");
        this.descriptionMap.put("syncId", "id");
        this.descriptionMap.put("enabled", "enabled");
        this.descriptionMap.put("deleted", "deleted");
        this.descriptionMap.put("shared", "shared");
        this.descriptionMap.put("assignTo", "assignTo");
        this.descriptionMap.put("assignToPath", "assignToPath");
        this.descriptionMap.put("assignToLabel", "assignToLabel");
        this.descriptionMap.put("signatory", "signatory");
        this.descriptionMap.put("signature", "signature");
        this.descriptionMap.put("timestamp", "timestamp");
        this.descriptionMap.put("date", "date");
        this.descriptionMap.put("timeLabel", "timeLabel");
        this.descriptionMap.put("siteLabel", "siteLabel");
        this.descriptionMap.put("theGeom", "theGeom");
        this.descriptionMap.put("altitude", "altitude");
        this.descriptionMap.put("accuracy", "accuracy");
        this.descriptionMap.put("mode", "mode");
        this.descriptionMap.put("speed", "speed");
        this.descriptionMap.put("bearing", "bearing");
        this.descriptionMap.put("signIn", "signIn");
        this.descriptionMap.put("qualified", "qualified");
        this.descriptionMap.put("comments", "comments");
        this.descriptionMap.put("time", "time");
        this.descriptionMap.put("site", "site");
        this.descriptionMap.put("schedule", "schedule");
        // Only these three keys have a relation entry; readValue reads them with getOptionalUuid,
        // while the DDL declares their columns NOT NULL.
        this.relationMap.put("time", "attendanceTimes");
        this.relationMap.put("site", "attendanceSites");
        this.relationMap.put("schedule", "attendanceSchedules");
    }

    @Override
    public <T> T readValue(final T object, final DataAccess cursor) {
        this.castTo(object);
        final AttendanceRecord obj = (AttendanceRecord) object;
        // The cursor is queried by property name (syncId, timeLabel) rather than by column name
        // (uuid, time_label), using the same keys as aliasMap.
        cursor.getLong("id").set(id -> obj.id = id);
        cursor.getInt("es").set(es -> obj.es = es);
        cursor.getString("sync").set(o -> obj.sync = o);
        cursor.getUuid("syncId").set(o -> obj.syncId = o);
        cursor.getLong("syncTaskId").set(o -> obj.syncTaskId = o);
        cursor.getBoolean("enabled").set(o -> obj.enabled = o);
        cursor.getBoolean("deleted").set(o -> obj.deleted = o);
        cursor.getBoolean("shared").set(o -> obj.shared = o);
        cursor.getUuid("assignTo").set(o -> obj.assignTo = o);
        cursor.getString("assignToPath").set(o -> obj.assignToPath = o);
        cursor.getString("assignToLabel").set(o -> obj.assignToLabel = o);
        cursor.getString("signatory").set(o -> obj.signatory = o);
        cursor.getUuid("signature").set(o -> obj.signature = o);
        cursor.getTimestamp("timestamp").set(o -> obj.timestamp = o);
        cursor.getDate("date").set(o -> obj.setDate(o));
        cursor.getString("timeLabel").set(o -> obj.setRemark(o));
        cursor.getString("siteLabel").set(o -> obj.setName(o));
        // The geometry value is cast to Point, so a row holding another geometry type fails here
        // with ClassCastException.
        cursor.getStatus("theGeom").set(o -> obj.location = (Point) o);
        cursor.getDouble("altitude").set(o -> obj.setDistance(o));
        cursor.getFloat("accuracy").set(o -> obj.setSpeed(o));
        cursor.getString("mode").set(o -> obj.setStatus(o));
        cursor.getFloat("speed").set(o -> obj.setAccuracy(o));
        cursor.getFloat("bearing").set(o -> obj.setAltitude(o));
        cursor.getBoolean("signIn").set(o -> obj.setCheckedIn(o));
        cursor.getBoolean("qualified").set(o -> obj.setCheckedOut(o));
        cursor.getString("comments").set(o -> obj.note = o);
        // The three reference ids go into setUserId, setTaskId and setRegionId, the counterparts
        // of the getters writeValue uses for time, site and schedule.
        cursor.getOptionalUuid("time").set(uuid -> obj.setUserId(uuid));
        cursor.getOptionalUuid("site").set(uuid -> obj.setTaskId(uuid));
        cursor.getOptionalUuid("schedule").set(uuid -> obj.setRegionId(uuid));
        return object;
    }

    @Override
    public String getAuthority() {
        // Names syncId as the identifying property; its column uuid is the only column declared
        // UNIQUE in the table definition.
        return "syncId";
    }

    @Override
    public String id() {
        return "id";
    }

    @Override
    public String name() {
        return "attendanceRecords";
    }

    @Override
    public String path() {
        return "attendanceRecords";
    }

    @Override
    public <T> Class<T> type() {
        return (Class<T>) AttendanceRecord.class;
    }

    @Override
    public void createTables(EntityStore<?> dataAccess) {
        StringBuilder ddl = new StringBuilder();
        // The table name comes from getSchemaName, so changing it there renames the table and
        // every index built below.
        ddl.append("CREATE TABLE ").append(this.getSchemaName()).append("(id INTEGER PRIMARY KEY,");
        ddl.append("es INTEGER,");
        ddl.append("sync TEXT,");
        ddl.append("uuid VARCHAR(36) UNIQUE NOT NULL,");
        ddl.append("sync_task_id INTEGER,");
        ddl.append("enabled BOOLEAN NOT NULL,");
        ddl.append("deleted BOOLEAN NOT NULL,");
        ddl.append("shared BOOLEAN,");
        ddl.append("assign_to VARCHAR(36),");
        ddl.append("assign_to_path VARCHAR(64),");
        ddl.append("assign_to_label TEXT,");
        ddl.append("signatory VARCHAR(64),");
        ddl.append("signature VARCHAR(36),");
        ddl.append("timestamp DATETIME NOT NULL,");
        ddl.append("date DATE NOT NULL,");
        ddl.append("time_label VARCHAR(64),");
        ddl.append("site_label VARCHAR(64),");
        ddl.append("altitude DOUBLE,");
        ddl.append("accuracy FLOAT,");
        ddl.append("mode VARCHAR(16),");
        ddl.append("speed FLOAT,");
        ddl.append("bearing FLOAT,");
        ddl.append("sign_in BOOLEAN NOT NULL,");
        ddl.append("qualified BOOLEAN NOT NULL,");
        ddl.append("comments TEXT,");
        ddl.append("time VARCHAR(36) NOT NULL,");
        ddl.append("site VARCHAR(36) NOT NULL,");
        ddl.append("schedule VARCHAR(36) NOT NULL);");
        // SpatiaLite's AddGeometryColumn adds the_geom as an XYZ POINT with SRID -1, and the final
        // 0 leaves the column nullable.
        ddl.append("SELECT AddGeometryColumn('").append(this.getSchemaName());
        ddl.append("', 'the_geom',  ").append(-1).append(", 'POINT', 'XYZ', 0);");
        // CreateSpatialIndex builds a spatial index on the_geom, so lookups by area need not scan
        // every row.
        ddl.append("SELECT CreateSpatialIndex('").append(this.getSchemaName()).append("', 'the_geom');");
        ddl.append("CREATE INDEX IF NOT EXISTS idx_").append(this.getSchemaName()).append("_timestamp ON ").append(this.getSchemaName()).append("(timestamp);");
        // The unique index allows at most one row per schedule, date and sign_in value, so a
        // second row with sign_in true for the same schedule on the same date fails to insert.
        ddl.append("CREATE UNIQUE INDEX IF NOT EXISTS idx_").append(this.getSchemaName()).append("_schedule_date_sign_in ON ").append(this.getSchemaName()).append("(schedule,date,sign_in);");
        // split after each ';' so every statement keeps its terminator
        dataAccess.executeSql(ddl.toString().split("(?<=;)"));
    }

    @Override
    public String getSchemaName() {
        return "attendance_record";
    }

    @Override
    public int version() {
        return 1;
    }
}
