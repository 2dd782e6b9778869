/*
 * Maps WorkWorld records to the SQL table work_world. The constructor fills name maps for each
 * property, readValue and writeValue copy fields between an entity and the storage layer, and
 * createTables builds the table with a spatial point column. The reference fields (location,
 * medium, reminds, humans) carry the name of the table they point to, both in labelMap and in
 * writeValue. These names match the ones WorkWorldSync queues.
 */
package com.eldatec.aars.worker;

import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.MenuButtonInfo;
import org.locationtech.jts.geom.Point;

@MenuButtonInfo(api = EntitySchema.class, name = "workWorlds")
public class WorkWorldTable extends WorkerBase {

  public WorkWorldTable() {
    // aliasMap maps each property to its column in work_world. Most names are unchanged, but
    // syncId maps to uuid and camel-case names map to snake_case columns such as sync_task_id.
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
    aliasMap.put("comments", "comments");
    aliasMap.put("visible", "visible");
    aliasMap.put("theGeom", "theGeom");
    aliasMap.put("location", "location");
    aliasMap.put("medium", "medium");
    aliasMap.put("reminds", "reminds");
    aliasMap.put("humans", "humans");
    // descriptionMap gives each property a second name; for example sync becomes lastModifiedDate
    // and syncId becomes id, while id itself has no entry.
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
    descriptionMap.put("comments", "comments");
    descriptionMap.put("visible", "visible");
    descriptionMap.put("theGeom", "theGeom");
    descriptionMap.put("location", "location");
    descriptionMap.put("medium", "medium");
    descriptionMap.put("reminds", "reminds");
    descriptionMap.put("humans", "humans");
    // labelMap names the referenced table for each reference property.
    labelMap.put("location", "patrolLocations");
    labelMap.put("medium", "workMedias");
    labelMap.put("reminds", "baseHumans");
    labelMap.put("humans", "baseHumans");
  }

  @Override
  public String name() {
    return "workWorlds";
  }

  @Override
  public <T> Class<T> type() {
    return (Class<T>) WorkWorld.class;
  }

  @Override
  public String id() {
    return "id";
  }

  @Override
  public String getAuthority() {
    // syncId maps to the uuid column, which the schema declares UNIQUE NOT NULL.
    return "syncId";
  }

  @Override
  public String path() {
    return "workWorlds";
  }

  @Override
  public int version() {
    return 1;
  }

  @Override
  public <T> T readValue(T t, DataAccess dataAccess) {
    this.castTo(t);
    // cast
    WorkWorld o = (WorkWorld)t;
    // Each field is set only when the data holds a value for it, so absent fields keep whatever t
    // already had, such as the defaults from WorkWorld.initialize.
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
    dataAccess.getString("comments").ifPresent(value -> o.comments = value);
    dataAccess.getEnum("visible", Visibility.class).ifPresent(value -> o.setVisibility(value));
    // The status value is cast to a JTS Point; any other type fails here with a
    // ClassCastException.
    dataAccess.getStatus("theGeom").ifPresent(value -> o.theGeom = (Point)value);
    // location is read with getOptionalUuid. The three lists go through WorkWorld's setters, which
    // copy a list into a HashSet.
    dataAccess.getOptionalUuid("location").ifPresent(value -> o.setUuid(value));
    dataAccess.getUuidList("medium").ifPresent(value -> o.setMedium(value));
    dataAccess.getUuidList("reminds").ifPresent(value -> o.setReminds(value));
    dataAccess.getUuidList("humans").ifPresent(value -> o.setHumans(value));
    return t;
  }

  @Override
  public <T> ContentValuesSink writeValue(T t, ContentValuesSink contentValuesSink) {
    this.castTo(t);
    // cast
    WorkWorld o = (WorkWorld)t;
    // Every field is written on each call; only comments gets a substitute value when null.
    contentValuesSink.put("id", o.id);
    contentValuesSink.put("es", o.es);
    contentValuesSink.put("sync", o.sync);
    contentValuesSink.put("syncId", o.syncId);
    contentValuesSink.put("syncTaskId", o.syncTaskId);
    contentValuesSink.put("enabled", o.enabled);
    contentValuesSink.put("deleted", o.deleted);
    contentValuesSink.put("shared", o.shared);
    contentValuesSink.put("assignTo", o.assignTo);
    contentValuesSink.put("assignToPath", o.assignToPath);
    contentValuesSink.put("assignToLabel", o.assignToLabel);
    contentValuesSink.put("signatory", o.signatory);
    contentValuesSink.put("signature", o.signature);
    contentValuesSink.put("timestamp", o.timestamp);
    String comments = o.comments;
    // A null comment is stored as an empty string, matching the default from WorkWorld.initialize.
    contentValuesSink.put("comments", comments == null ? "" : comments);
    contentValuesSink.put("visible",o.getVisibility());
    contentValuesSink.put("theGeom", o.theGeom);
    // Reference fields pass the target table name along with the value, matching labelMap.
    contentValuesSink.put("location", "patrolLocations", o.getUuid());
    contentValuesSink.put("medium", "workMedias", o.getMedium());
    contentValuesSink.put("reminds", "baseHumans", o.getReminds());
    contentValuesSink.put("humans", "baseHumans", o.getHumans());
    return contentValuesSink;
  }

  @Override
  public void createTables(EntityStore<?> store) {
    // Order matters here. The table must exist before AddGeometryColumn adds theGeom, which is why
    // theGeom is absent from CREATE TABLE, and the spatial index needs that column to exist.
    // AddGeometryColumn and CreateSpatialIndex are SpatiaLite functions; here the column takes XYZ
    // points with SRID -1, which SpatiaLite treats as undefined.
    store.executeSql(new String[]{
      "CREATE TABLE work_world(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,shared BOOLEAN,assign_to VARCHAR(36),assign_to_path VARCHAR(64),assign_to_label TEXT,signatory VARCHAR(64),signature VARCHAR(36),timestamp DATETIME NOT NULL,comments TEXT,visible VARCHAR(32),location VARCHAR(36),medium TEXT,reminds TEXT,humans TEXT);",
      "SELECT AddGeometryColumn('work_world', 'theGeom',  -1, 'POINT', 'XYZ', 0);",
      "SELECT CreateSpatialIndex('work_world', 'theGeom');",
      "CREATE INDEX IF NOT EXISTS idx_work_world_timestamp ON work_world(timestamp);",
    });
  }

  @Override
  public String getSchemaName() {
    // Name of the SQL table created above; name() and path() use workWorlds instead.
    return "work_world";
  }
}
