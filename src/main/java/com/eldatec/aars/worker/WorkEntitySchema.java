package com.eldatec.aars.worker;

import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.MenuButtonInfo;
import org.locationtech.jts.geom.Point;

/**
 * Maps WorkDailyReport entities to the work_daily_report table and the workDailyReports sync path.
 */
@MenuButtonInfo(api = EntitySchema.class, name = "workDailyReports")
public class WorkEntitySchema extends WorkerBase {

  public WorkEntitySchema() {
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
    aliasMap.put("signatory", "signatory");
    aliasMap.put("signature", "signature");
    aliasMap.put("timestamp", "timestamp");
    aliasMap.put("reportDate", "report_date");
    aliasMap.put("title", "title");
    aliasMap.put("description", "description");
    aliasMap.put("address", "address");
    aliasMap.put("owner", "owner");
    aliasMap.put("location", "location");
    aliasMap.put("users", "users");
    aliasMap.put("medium", "medium");
    descriptionMap.put("es", "es");
    descriptionMap.put("sync", "lastModifiedDate");
    descriptionMap.put("syncId", "id");
    descriptionMap.put("enabled", "enabled");
    descriptionMap.put("deleted", "deleted");
    descriptionMap.put("shared", "shared");
    descriptionMap.put("assignTo", "assignTo");
    descriptionMap.put("assignToPath", "assignToPath");
    descriptionMap.put("assignToLabel", "assignToLabel");
    descriptionMap.put("signatory", "signatory");
    descriptionMap.put("signature", "signature");
    descriptionMap.put("timestamp", "timestamp");
    descriptionMap.put("reportDate", "reportDate");
    descriptionMap.put("title", "title");
    descriptionMap.put("description", "description");
    descriptionMap.put("address", "address");
    descriptionMap.put("owner", "owner");
    descriptionMap.put("location", "location");
    descriptionMap.put("users", "users");
    descriptionMap.put("medium", "medium");
    relationMap.put("location", "patrolLocations");
    relationMap.put("users", "baseHumans");
    relationMap.put("medium", "workMedias");
  }

  @Override
  public String name() {
    return "workDailyReports";
  }

  @Override
  public <T> Class<T> type() {
    return (Class<T>) WorkDailyReport.class;
  }

  @Override
  public String id() {
    return "id";
  }

  @Override
  public String getAuthority() {
    return "syncId";
  }

  @Override
  public String path() {
    return "workDailyReports";
  }

  @Override
  public int version() {
    return 1;
  }

  @Override
  public <T> T readValue(T t, DataAccess dataAccess) {
    this.castTo(t);
    WorkDailyReport o = (WorkDailyReport) t;
    dataAccess.getLong("id").ifPresent(value -> o.id = value);
    dataAccess.getInt("es").ifPresent(value -> o.es = value);
    dataAccess.getString("sync").ifPresent(value -> o.sync = value);
    dataAccess.getUuid("syncId").ifPresent(value -> o.syncId = value);
    dataAccess.getLong("syncTaskId").ifPresent(value -> o.syncTaskId = value);
    dataAccess.getBoolean("enabled").ifPresent(value -> o.enabled = value);
    dataAccess.getBoolean("deleted").ifPresent(value -> o.deleted = value);
    dataAccess.getBoolean("shared").ifPresent(value -> o.shared = value);
    dataAccess.getUuid("assignTo").ifPresent(value -> o.assignTo = value);
    dataAccess.getString("assignToPath").ifPresent(value -> o.assignToPath = value);
    dataAccess.getString("assignToLabel").ifPresent(value -> o.assignToLabel = value);
    dataAccess.getString("signatory").ifPresent(value -> o.signatory = value);
    dataAccess.getUuid("signature").ifPresent(value -> o.signature = value);
    dataAccess.getTimestamp("timestamp").ifPresent(value -> o.timestamp = value);
    dataAccess.getDate("reportDate").ifPresent(value -> o.setReportDate(value));
    dataAccess.getString("title").ifPresent(value -> o.setTitle(value));
    dataAccess.getString("description").ifPresent(value -> o.setDescription(value));
    dataAccess.getString("address").ifPresent(value -> o.address = value);
    dataAccess.getStatus("owner").ifPresent(value -> o.owner = (Point) value);
    dataAccess.getOptionalUuid("location").ifPresent(value -> o.setLocationId(value));
    dataAccess.getUuidList("users").ifPresent(value -> o.setUserIds(value));
    dataAccess.getUuidList("medium").ifPresent(value -> o.setMediaIds(value));
    return t;
  }

  @Override
  public <T> ContentValuesSink writeValue(T t, ContentValuesSink sink) {
    this.castTo(t);
    WorkDailyReport o = (WorkDailyReport) t;
    sink.put("id", o.id);
    sink.put("es", o.es);
    sink.put("sync", o.sync);
    sink.put("syncId", o.syncId);
    sink.put("syncTaskId", o.syncTaskId);
    sink.put("enabled", o.enabled);
    sink.put("deleted", o.deleted);
    sink.put("shared", o.shared);
    sink.put("assignTo", o.assignTo);
    sink.put("assignToPath", o.assignToPath);
    sink.put("assignToLabel", o.assignToLabel);
    sink.put("signatory", o.signatory);
    sink.put("signature", o.signature);
    sink.put("timestamp", o.timestamp);
    sink.put("reportDate", o.getReportDate());
    sink.put("title", o.getTitle());
    sink.put("description", o.getDescription());
    sink.put("address", o.address);
    sink.put("owner", o.owner);
    sink.put("location", "patrolLocations", o.getLocationId());
    sink.put("users", "baseHumans", o.getUserIds());
    sink.put("medium", "workMedias", o.getMediaIds());
    return sink;
  }

  @Override
  public void createTables(EntityStore<?> store) {
    store.executeSql(new String[]{
      "CREATE TABLE work_daily_report(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,shared BOOLEAN,assign_to VARCHAR(36),assign_to_path VARCHAR(64),assign_to_label TEXT,signatory VARCHAR(64),signature VARCHAR(36),timestamp DATETIME NOT NULL,report_date DATE,title TEXT,description TEXT,address TEXT,location VARCHAR(36),users TEXT,medium TEXT);",
      "SELECT AddGeometryColumn('work_daily_report', 'owner',  -1, 'POINT', 'XYZ', 0);",
      "SELECT CreateSpatialIndex('work_daily_report', 'owner');",
      "CREATE INDEX IF NOT EXISTS idx_work_daily_report_timestamp ON work_daily_report(timestamp);",
    });
  }

  @Override
  public String getSchemaName() {
    return "work_daily_report";
  }
}
