/*
 * Stores AttendanceSchedule objects in a local attendance_schedule table and exchanges them with
 * keyed sources. The instance initializer fills three maps shared with the base class: aliasMap
 * pairs each key with a column that createTables creates, descriptionMap pairs most keys with a
 * second name, and labelMap tags the two reference keys. readValue copies each present value from
 * a DataAccess into the object, and writeValue puts every key into a ContentValuesSink. A key
 * added to one method must therefore also be added to the other method, to aliasMap and to the
 * schema.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.EntitySchema;

@MenuButtonInfo(name = "attendanceSchedules", api = EntitySchema.class)
public class AttendanceScheduleSyncTable extends PatrolEntityBase2 {

  @Override
  public int version() {
    return 1;
  }


  @Override
  public String path() {
    return "attendanceSchedules";
  }

  @Override
  public String name() {
    return "attendanceSchedules";
  }

  @Override
  public String id() {
    return "id";
  }

  @Override
  public String getSchemaName() {
    return "attendance_schedule";
  }

  @Override
  public String getAuthority() {
    // The authority key "syncId" is aliased to the uuid column, the only column declared UNIQUE
    // NOT NULL, so each row is keyed by that value.
    return "syncId";
  }

  @Override
  public void createTables(EntityStore<?> sg) {
    // The statements run in array order, so the table exists before the index on time_label is
    // built. The columns uuid, enabled, deleted, label, time_label, site_label, start, cycle,
    // attendant and time are NOT NULL, so the database rejects a row that lacks any of them.
    sg.executeSql(new String[]{
        "CREATE TABLE attendance_schedule(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,shared BOOLEAN,assign_to VARCHAR(36),assign_to_path VARCHAR(64),assign_to_label TEXT,label VARCHAR(64) NOT NULL,time_label VARCHAR(64) NOT NULL,site_label VARCHAR(64) NOT NULL,start DATE NOT NULL,cycle INTEGER NOT NULL,comments TEXT,attendantPath VARCHAR(64),attendant VARCHAR(36) NOT NULL,time VARCHAR(36) NOT NULL,site VARCHAR(36));",
        "CREATE INDEX IF NOT EXISTS idx_attendance_schedule_time_label ON attendance_schedule(time_label);"});
  }

  @Override
  public <T> Class<T> type() {
    // The cast is unchecked: T is whatever the caller asks for, and nothing here checks it against
    // AttendanceSchedule.
    return (Class<T>) AttendanceSchedule.class;
  }


  {
    // Every key read or written below needs an entry here, and the value must match the column
    // name exactly. That includes the camelCase attendantPath column, while syncId maps to uuid
    // and the other multi-word keys map to snake_case columns.
    aliasMap.put("id", "id");
    aliasMap.put("es", "es");
    aliasMap.put("sync", "sync");
    aliasMap.put("syncId", "uuid");
    aliasMap.put("syncTaskId", "sync_task_id");
    aliasMap.put("enabled", "enabled");
    aliasMap.put("deleted", "deleted");
    aliasMap.put("shared", "shared");
    aliasMap.put("assignTo", "assign_to");
    aliasMap.put("assignToPath", "assign_to_path");
    aliasMap.put("assignToLabel", "assign_to_label");
    aliasMap.put("label", "label");
    aliasMap.put("timeLabel", "time_label");
    aliasMap.put("siteLabel", "site_label");
    aliasMap.put("start", "start");
    aliasMap.put("cycle", "cycle");
    aliasMap.put("comments", "comments");
    aliasMap.put("attendantPath", "attendantPath");
    aliasMap.put("attendant", "attendant");
    aliasMap.put("time", "time");
    aliasMap.put("site", "site");
    // descriptionMap has no entry for id or syncTaskId, and sync and syncId pair with
    // lastModifiedDate and id rather than their own names.
    descriptionMap.put("es", "es");
    descriptionMap.put("sync", "lastModifiedDate");
    descriptionMap.put("syncId", "id");
    descriptionMap.put("enabled", "enabled");
    descriptionMap.put("deleted", "deleted");
    descriptionMap.put("shared", "shared");
    descriptionMap.put("assignTo", "assignTo");
    descriptionMap.put("assignToPath", "assignToPath");
    descriptionMap.put("assignToLabel", "assignToLabel");
    descriptionMap.put("label", "label");
    descriptionMap.put("timeLabel", "timeLabel");
    descriptionMap.put("siteLabel", "siteLabel");
    descriptionMap.put("start", "start");
    descriptionMap.put("cycle", "cycle");
    descriptionMap.put("comments", "comments");
    descriptionMap.put("attendantPath", "attendantPath");
    descriptionMap.put("attendant", "attendant");
    descriptionMap.put("time", "time");
    descriptionMap.put("site", "site");
    // These names are the same ones writeValue passes as the second argument with time and site.
    labelMap.put("time", "attendanceTimes");
    labelMap.put("site", "attendanceSites");
  }



  @Override
  public <T> T readValue(T dst, DataAccess as) {
    castTo(dst);
    AttendanceSchedule obj = (AttendanceSchedule) dst;
    // A value is assigned only when the getter reports it present, so an absent column leaves that
    // field as it was; dst itself is filled and returned.
    as.getLong("id").ifPresent(id -> obj.id = id);
    as.getInt("es").ifPresent(es -> obj.es = es);
    as.getString("sync").ifPresent(s -> obj.sync = s);
    as.getUuid("syncId").ifPresent(uuid -> obj.syncId = uuid);
    as.getLong("syncTaskId").ifPresent(l -> obj.syncTaskId = l);
    as.getBoolean("enabled").ifPresent(b -> obj.enabled = b);
    as.getBoolean("deleted").ifPresent(b -> obj.deleted = b);
    as.getBoolean("shared").ifPresent(b -> obj.shared = b);
    as.getUuid("assignTo").ifPresent(uuid -> obj.assignTo = uuid);
    as.getString("assignToPath").ifPresent(s -> obj.assignToPath = s);
    as.getString("assignToLabel").ifPresent(s -> obj.assignToLabel = s);
    as.getString("label").ifPresent(obj::setLabel);
    as.getString("timeLabel").ifPresent(obj::setTimeLabel);
    as.getString("siteLabel").ifPresent(obj::setSiteLabel);
    as.getDate("start").ifPresent(obj::setStart);
    as.getLong("cycle").ifPresent(obj::setCycle);
    as.getString("comments").ifPresent(f -> obj.comments = f);
    as.getString("attendantPath").ifPresent(obj::setAttendantPath);
    as.getUuid("attendant").ifPresent(obj::setAttendant);
    // time and site are read with getOptionalUuid while attendant uses getUuid; in each case the
    // setter runs only when a value is present.
    as.getOptionalUuid("time").ifPresent(obj::setTime);
    as.getOptionalUuid("site").ifPresent(obj::setSite);
    return dst;
  }

  @Override
  public <T> ContentValuesSink writeValue(T obj, ContentValuesSink si) {
    castTo(obj);
    AttendanceSchedule src = (AttendanceSchedule) obj;
    // Unlike readValue, every key is put with no presence check, so unset fields reach the sink
    // with their current values.
    si.put("id", src.id);
    si.put("es", src.es);
    si.put("sync", src.sync);
    si.put("syncId", src.syncId);
    si.put("syncTaskId", src.syncTaskId);
    si.put("enabled", src.enabled);
    si.put("deleted", src.deleted);
    si.put("shared", src.shared);
    si.put("assignTo", src.assignTo);
    si.put("assignToPath", src.assignToPath);
    si.put("assignToLabel", src.assignToLabel);
    si.put("label", src.label);
    si.put("timeLabel", src.getTimeLabel());
    si.put("siteLabel", src.getSiteLabel());
    si.put("start", src.getStart());
    si.put("cycle", src.getCycle());
    si.put("comments", src.comments);
    si.put("attendantPath", src.getAttendantPath());
    si.put("attendant", src.getAttendant());
    // The extra name matches labelMap's entry for time; site below passes attendanceSites the same
    // way.
    si.put("time", "attendanceTimes", src.getTime());
    si.put("site", "attendanceSites", src.getSite());
    return si;
  }
}
