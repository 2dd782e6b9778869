/*
 * Describes how AttendanceTime objects are stored in the attendance_time table and copied to and
 * from a row. The constructor fills three maps keyed by field key. aliasMap gives the column name,
 * descriptionMap gives a second name for every key except id, and relationMap links sites to
 * attendanceSites. createTables builds the table, and writeValue and readValue move each field
 * under the same keys. A key added to one of them needs matching entries in the maps, the SQL and
 * the other method.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.MenuButtonInfo;

@MenuButtonInfo(api = EntitySchema.class, name = "attendanceTimes")
public class AttendanceTimeTable extends PatrolEntityBase2 {
    public AttendanceTimeTable() {
        // Keys map to snake_case columns, except syncId, which is stored in the uuid column.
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
        this.aliasMap.put("label", "label");
        this.aliasMap.put("signIn", "sign_in");
        this.aliasMap.put("signInStart", "sign_in_start");
        this.aliasMap.put("signInStop", "sign_in_stop");
        this.aliasMap.put("signOut", "sign_out");
        this.aliasMap.put("signOutStart", "sign_out_start");
        this.aliasMap.put("signOutStop", "sign_out_stop");
        this.aliasMap.put("comments", "comments");
        this.aliasMap.put("sites", "sites");
        // Unlike aliasMap, this map has no id entry; sync maps to lastModifiedDate and syncId to
        // id.
        this.descriptionMap.put("es", "es");
        this.descriptionMap.put("sync", "lastModifiedDate");
        this.descriptionMap.put("syncId", "id");
        this.descriptionMap.put("enabled", "enabled");
        this.descriptionMap.put("deleted", "deleted");
        this.descriptionMap.put("shared", "shared");
        this.descriptionMap.put("assignTo", "assignTo");
        this.descriptionMap.put("assignToPath", "assignToPath");
        this.descriptionMap.put("assignToLabel", "assignToLabel");
        this.descriptionMap.put("label", "label");
        this.descriptionMap.put("signIn", "signIn");
        this.descriptionMap.put("signInStart", "signInStart");
        this.descriptionMap.put("signInStop", "signInStop");
        this.descriptionMap.put("signOut", "signOut");
        this.descriptionMap.put("signOutStart", "signOutStart");
        this.descriptionMap.put("signOutStop", "signOutStop");
        this.descriptionMap.put("comments", "comments");
        this.descriptionMap.put("sites", "sites");
        // sites is the only key with a relation, and writeValue passes the same attendanceSites
        // name along with the id set.
        this.relationMap.put("sites", "attendanceSites");
    }

    @Override
    public String name() {
        return "attendanceTimes";
    }

    @Override
    public <T> Class<T> type() {
        return (Class<T>) AttendanceTime.class;
    }

    @Override
    public String id() {
        return "id";
    }

    /**
     * The authority key is syncId rather than the local id; its column, uuid, is UNIQUE NOT NULL.
     */
    @Override
    public String getAuthority() {
        return "syncId";
    }

    @Override
    public String getSchemaName() {
        return "attendance_time";
    }

    @Override
    public int version() {
        return 1;
    }

    @Override
    public String path() {
        return "attendanceTimes";
    }

    /**
     * Column types follow the values written and read. sign_in is TIME and is read with getTime.
     * The other five time columns are INTEGER and are read as longs. sites is TEXT and holds the
     * uuid list. Label lookups get their own index.
     */
    @Override
    public void createTables(EntityStore<?> serialStore) {
        serialStore.executeSql(new String[]{("CREATE TABLE attendance_time(" + ("id INTEGER PRIMARY KEY," + "es INTEGER,") + "sync TEXT,") + "uuid VARCHAR(36) UNIQUE NOT NULL," + "sync_task_id INTEGER," + "enabled BOOLEAN NOT NULL," + "deleted BOOLEAN NOT NULL," + "shared BOOLEAN," + "assign_to VARCHAR(36)," + "assign_to_path VARCHAR(64)," + "assign_to_label TEXT," + "label VARCHAR(64) NOT NULL," + "sign_in TIME NOT NULL," + "sign_in_start INTEGER NOT NULL," + "sign_in_stop INTEGER NOT NULL," + "sign_out INTEGER NOT NULL," + "sign_out_start INTEGER NOT NULL," + "sign_out_stop INTEGER NOT NULL," + "comments TEXT," + "sites TEXT" + ");", "CREATE INDEX IF NOT EXISTS idx_attendance_time_label ON attendance_time(label);"});
    }

    /**
     * Keys and entity members don't share names. label comes from name and signIn from
     * getStartTime. signInStart and signInStop come from getAmCheckIn and getAmCheckOut, signOut
     * from getPmCheckIn, signOutStart from getPmCheckOut and signOutStop from getOvertimeCheckOut.
     * comments comes from remark and sites from getHumanIds.
     */
    @Override
    public <T> ContentValuesSink writeValue(T t, ContentValuesSink contentValuesSink) {
        castTo(t);
        AttendanceTime attendanceTime = (AttendanceTime) t;
        contentValuesSink.put("id", attendanceTime.id);
        contentValuesSink.put("es", attendanceTime.es);
        contentValuesSink.put("sync", attendanceTime.sync);
        contentValuesSink.put("syncId", attendanceTime.syncId);
        contentValuesSink.put("syncTaskId", attendanceTime.syncTaskId);
        contentValuesSink.put("enabled", attendanceTime.enabled);
        contentValuesSink.put("deleted", attendanceTime.deleted);
        contentValuesSink.put("shared", attendanceTime.shared);
        contentValuesSink.put("assignTo", attendanceTime.assignTo);
        contentValuesSink.put("assignToPath", attendanceTime.assignToPath);
        contentValuesSink.put("assignToLabel", attendanceTime.assignToLabel);
        contentValuesSink.put("label", attendanceTime.name);
        contentValuesSink.put("signIn", attendanceTime.getStartTime());
        contentValuesSink.put("signInStart", attendanceTime.getAmCheckIn());
        contentValuesSink.put("signInStop", attendanceTime.getAmCheckOut());
        contentValuesSink.put("signOut", attendanceTime.getPmCheckIn());
        contentValuesSink.put("signOutStart", attendanceTime.getPmCheckOut());
        contentValuesSink.put("signOutStop", attendanceTime.getOvertimeCheckOut());
        contentValuesSink.put("comments", attendanceTime.remark);
        contentValuesSink.put("sites", "attendanceSites", attendanceTime.getHumanIds());
        return contentValuesSink;
    }

    /**
     * Each field is assigned only when the row yields a value, so an absent value leaves what t
     * already held. The setters used here mirror the getters in writeValue under the same keys.
     */
    @Override
    public <T> T readValue(T t, DataAccess dataAccess) {
        castTo(t);
        final AttendanceTime attendanceTime = (AttendanceTime) t;
        dataAccess.getLong("id").ifPresent(id -> attendanceTime.id = id);
        dataAccess.getInt("es").ifPresent(es -> attendanceTime.es = es);
        dataAccess.getString("sync").ifPresent(str -> attendanceTime.sync = str);
        dataAccess.getUuid("syncId").ifPresent(uuid -> attendanceTime.syncId = uuid);
        dataAccess.getLong("syncTaskId").ifPresent(l -> attendanceTime.syncTaskId = l);
        dataAccess.getBoolean("enabled").ifPresent(bool -> attendanceTime.enabled = bool);
        dataAccess.getBoolean("deleted").ifPresent(bool -> attendanceTime.deleted = bool);
        dataAccess.getBoolean("shared").ifPresent(bool -> attendanceTime.shared = bool);
        dataAccess.getUuid("assignTo").ifPresent(uuid -> attendanceTime.assignTo = uuid);
        dataAccess.getString("assignToPath").ifPresent(str -> attendanceTime.assignToPath = str);
        dataAccess.getString("assignToLabel").ifPresent(str -> attendanceTime.assignToLabel = str);
        dataAccess.getString("label").ifPresent(str -> attendanceTime.setName(str));
        dataAccess.getTime("signIn").ifPresent(time -> attendanceTime.setStartTime(time));
        dataAccess.getLong("signInStart").ifPresent(l -> attendanceTime.setAmCheckIn(l));
        dataAccess.getLong("signInStop").ifPresent(l -> attendanceTime.setAmCheckOut(l));
        dataAccess.getLong("signOut").ifPresent(l -> attendanceTime.setPmCheckIn(l));
        dataAccess.getLong("signOutStart").ifPresent(l -> attendanceTime.setPmCheckOut(l));
        dataAccess.getLong("signOutStop").ifPresent(l -> attendanceTime.setOvertimeCheckOut(l));
        dataAccess.getString("comments").ifPresent(str -> attendanceTime.remark = str);
        // The sites text comes back as a uuid list and goes to setHumanIds, matching getHumanIds
        // in writeValue.
        dataAccess.getUuidList("sites").ifPresent(list -> attendanceTime.setHumanIds(list));
        return t;
    }
}
