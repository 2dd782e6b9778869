/*
 * Converts AttendanceLeaveRecord entities to and from rows of the attendance_leave_record table.
 * readValue copies each key found in a DataAccess onto the entity, and writeValue puts every field
 * into a ContentValuesSink under the same keys. The constructor fills aliasMap, which pairs each
 * key with its SQL column, and descriptionMap, which pairs keys with a second name. createTables
 * creates the columns those aliases point to. A key added in one of these places has to be added
 * in all four, or it is either never stored or never read back.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.DataAccess;

@MenuButtonInfo(
        api = EntitySchema.class,
        name = "attendanceLeaveRecords"
)
public class AttendanceLeaveRecordTable extends PatrolEntityBase2 {

    @Override
    public String getAuthority() {
        // The authority key is syncId. Its column alias is uuid, which the table declares UNIQUE
        // NOT NULL.
        return "syncId";
    }

    @Override
    public <T> Class<T> type() {
        return (Class<T>) AttendanceLeaveRecord.class;
    }

    @Override
    public String name() {
        return "attendanceLeaveRecords";
    }

    @Override
    public String path() {
        return "attendanceLeaveRecords";
    }

    @Override
    public int version() {
        return 1;
    }

    @Override
    public <T> T readValue(T entity, DataAccess values) {
        castTo(entity);
        AttendanceLeaveRecord self = (AttendanceLeaveRecord) entity;
        // Each getter yields an optional value, and ifPresent assigns only when the key is there.
        // A DataAccess holding just some keys therefore updates just those fields and leaves the
        // rest of the entity as it was.
        values.getLong("id").ifPresent(id -> self.id = id);
        values.getInt("es").ifPresent(es -> self.es = es);
        values.getString("sync").ifPresent(sync -> self.sync = sync);
        values.getUuid("syncId").ifPresent(syncId -> self.syncId = syncId);
        values.getLong("syncTaskId").ifPresent(syncTaskId -> self.syncTaskId = syncTaskId);
        values.getBoolean("enabled").ifPresent(enabled -> self.enabled = enabled);
        values.getBoolean("deleted").ifPresent(deleted -> self.deleted = deleted);
        values.getBoolean("shared").ifPresent(shared -> self.shared = shared);
        values.getUuid("assignTo").ifPresent(assignTo -> self.assignTo = assignTo);
        values.getString("assignToPath").ifPresent(assignToPath -> self.assignToPath = assignToPath);
        values.getString("assignToLabel").ifPresent(assignToLabel -> self.assignToLabel = assignToLabel);
        values.getString("signatory").ifPresent(signatory -> self.signatory = signatory);
        values.getUuid("signature").ifPresent(signature -> self.signature = signature);
        values.getTimestamp("timestamp").ifPresent(timestamp -> self.timestamp = timestamp);
        // From here on the keys go through setters instead of fields: type to setType, start to
        // setStartTime, stop to setStopTime and days to setDays. writeValue reads them back
        // through the matching getters.
        values.getInt("type").ifPresent(var -> self.setType(var));
        values.getTimestamp("start").ifPresent(var -> self.setStartTime(var));
        values.getTimestamp("stop").ifPresent(var -> self.setStopTime(var));
        values.getFloat("days").ifPresent(var -> self.setDays(var));
        values.getString("comments").ifPresent(var -> self.comments = var);
        // The same object that came in is returned, now filled in.
        return entity;
    }

    @Override
    public <T> ContentValuesSink writeValue(T e, ContentValuesSink values) {
        castTo(e);
        AttendanceLeaveRecord self = (AttendanceLeaveRecord) e;
        // Unlike readValue, every key is put whatever its value, so the sink receives all nineteen
        // keys on each call.
        values.put("id", self.id);
        values.put("es", self.es);
        values.put("sync", self.sync);
        values.put("syncId", self.syncId);
        values.put("syncTaskId", self.syncTaskId);
        values.put("enabled", self.enabled);
        values.put("deleted", self.deleted);
        values.put("shared", self.shared);
        values.put("assignTo", self.assignTo);
        values.put("assignToPath", self.assignToPath);
        values.put("assignToLabel", self.assignToLabel);
        values.put("signatory", self.signatory);
        values.put("signature", self.signature);
        values.put("timestamp", self.timestamp);
        values.put("type", self.getType());
        values.put("start", self.getStartTime());
        values.put("stop", self.getStopTime());
        values.put("days", self.getDays());
        values.put("comments", self.comments);
        return values;
    }

    public AttendanceLeaveRecordTable() {
        super();
        // Keys on the left are the names used by readValue and writeValue, and the values are the
        // columns of createTables. Only syncId (as uuid), syncTaskId, assignTo, assignToPath and
        // assignToLabel change spelling.
        this.aliasMap.put("id", "id");
        this.aliasMap.put("es", "es");
        this.aliasMap.put("sync", "sync");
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
        this.aliasMap.put("type", "type");
        this.aliasMap.put("start", "start");
        this.aliasMap.put("stop", "stop");
        this.aliasMap.put("days", "days");
        this.aliasMap.put("comments", "comments");
        // descriptionMap has no id entry. sync is given as lastModifiedDate and syncId as id, and
        // every other key maps to itself.
        this.descriptionMap.put("es", "es");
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
        this.descriptionMap.put("type", "type");
        this.descriptionMap.put("start", "start");
        this.descriptionMap.put("stop", "stop");
        this.descriptionMap.put("days", "days");
        this.descriptionMap.put("comments", "comments");
    }

    @Override
    public String getSchemaName() {
        // Must stay equal to the table name used in createTables.
        return "attendance_leave_record";
    }

    @Override
    public String id() {
        return "id";
    }

    @Override
    public void createTables(EntityStore<?> db) {
        // The NOT NULL columns are uuid, enabled, deleted, timestamp, type, start, stop and days.
        // A row written with any of those unset is rejected by the database.
        db.executeSql(new String[]{
                "CREATE TABLE attendance_leave_record(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,shared BOOLEAN,assign_to VARCHAR(36),assign_to_path VARCHAR(64),assign_to_label TEXT,signatory VARCHAR(64),signature VARCHAR(36),timestamp DATETIME NOT NULL,type INTEGER NOT NULL,start DATETIME NOT NULL,stop DATETIME NOT NULL,days FLOAT NOT NULL,comments TEXT);"
        });
    }

}
