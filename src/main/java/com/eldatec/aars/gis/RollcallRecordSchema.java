/*
 * Maps RollcallRecord entities to and from the rollcall_record table and builds that table with a
 * SpatiaLite point geometry column. writeValue, readValue and aliasMap share one set of property
 * keys; the last three keys carry the call time, the qualified flag and the point. createTables
 * runs four statements in a fixed order because each depends on the one before it.
 */
package com.eldatec.aars.gis;

import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.MenuButtonInfo;
import org.locationtech.jts.geom.Point;

import java.util.ArrayList;

@MenuButtonInfo(api=EntitySchema.class, name="rollcallRecords")
public class RollcallRecordSchema extends GisEntityBase2
{
  @Override
  public <T> ContentValuesSink writeValue(T value, ContentValuesSink destination)
  {
    // The explicit cast below throws ClassCastException for any type other than RollcallRecord.
    castTo(value);
    RollcallRecord rec = (RollcallRecord)value;
    destination.put("id", rec.id);
    destination.put("es", rec.es);
    destination.put("sync", rec.sync);
    destination.put("syncId", rec.syncId);
    destination.put("syncTaskId", rec.syncTaskId);
    destination.put("enabled", rec.enabled);
    destination.put("deleted", rec.deleted);
    destination.put("shared", rec.shared);
    destination.put("assignTo", rec.assignTo);
    destination.put("assignToPath", rec.assignToPath);
    destination.put("assignToLabel", rec.assignToLabel);
    destination.put("signatory", rec.signatory);
    destination.put("signature", rec.signature);
    destination.put("timestamp", rec.timestamp);
    // The record's time and checked flag are stored under callInstant and qualified, both NOT NULL
    // columns, so a record needs both set before it is written.
    destination.put("callInstant", rec.getRecordTime());
    destination.put("qualified", rec.getChecked());
    // The point goes into theGeom, the column added by AddGeometryColumn rather than by CREATE
    // TABLE.
    destination.put("theGeom", rec.geometry);
    return destination;
  }

  public RollcallRecordSchema()
  {
    // Only syncId, syncTaskId and the assignTo keys get a different column name; the
    // record-specific keys keep their own.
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
    this.aliasMap.put("callInstant", "callInstant");
    this.aliasMap.put("qualified", "qualified");
    this.aliasMap.put("theGeom", "theGeom");

    // Every key except id gets a second name, which is the same as the key except for sync, named
    // lastModifiedDate, and syncId, named id.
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
    this.descriptionMap.put("callInstant", "callInstant");
    this.descriptionMap.put("qualified", "qualified");
    this.descriptionMap.put("theGeom", "theGeom");
  }

  @Override
  public <T> T readValue(T value, DataAccess source)
  {
    castTo(value);
    RollcallRecord rec = (RollcallRecord)value;

    // Keys missing from the source leave the record's fields untouched, so reading into a reused
    // record keeps its earlier values for those keys.
    source.getLong("id").ifPresent(x -> rec.id = x);
    source.getInt("es").ifPresent(x -> rec.es = x);
    source.getString("sync").ifPresent(x -> rec.sync = x);
    source.getUuid("syncId").ifPresent(x -> rec.syncId = x);
    source.getLong("syncTaskId").ifPresent(x -> rec.syncTaskId = x);
    source.getBoolean("enabled").ifPresent(x -> rec.enabled = x);
    source.getBoolean("deleted").ifPresent(x -> rec.deleted = x);
    source.getBoolean("shared").ifPresent(x -> rec.shared = x);
    source.getUuid("assignTo").ifPresent(x -> rec.assignTo = x);
    source.getString("assignToPath").ifPresent(x -> rec.assignToPath = x);
    source.getString("assignToLabel").ifPresent(x -> rec.assignToLabel = x);
    source.getString("signatory").ifPresent(x -> rec.signatory = x);
    source.getUuid("signature").ifPresent(x -> rec.signature = x);
    source.getTimestamp("timestamp").ifPresent(x -> rec.timestamp = x);
    // callInstant and qualified go through the record's setters; the other fields are assigned
    // directly.
    source.getTimestamp("callInstant").ifPresent(x -> rec.setRecordTime(x));
    source.getBoolean("qualified").ifPresent(x -> rec.setChecked(x));
    // The value is cast to a JTS Point, so any other geometry type throws ClassCastException.
    source.getStatus("theGeom").ifPresent(x -> rec.geometry = (Point) x);
    return value;
  }

  @Override
  public int version() {
    return 1;
  }

  /**
   * Must equal the table name used in createTables and in its spatial function calls.
   */
  @Override
  public String getSchemaName() {
    return "rollcall_record";
  }

  /**
   * The raw Class cast returns RollcallRecord.class whatever T the caller asks for.
   */
  @Override
  public <T> Class<T> type() {
    return (Class)RollcallRecord.class;
  }

  @Override
  public String name() {
    return "rollcallRecords";
  }

  @Override
  public String id() {
    return "id";
  }

  @Override
  public String path() {
    return "rollcallRecords"; 
  }

  /**
   * Names the syncId key, which aliasMap maps to the uuid column declared UNIQUE NOT NULL.
   */
  @Override
  public String getAuthority() {
    return "syncId";
  }

  /**
   * The statements run in order. The table comes first, then AddGeometryColumn registers theGeom,
   * then CreateSpatialIndex builds an index that needs that registered column, and last comes a
   * plain index on timestamp. The table must not already exist.
   */
  @Override
  public void createTables(EntityStore<?> store)
  {
    ArrayList<String> statements = new ArrayList<>();
    statements.add("CREATE TABLE rollcall_record(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,shared BOOLEAN,assign_to VARCHAR(36),assign_to_path VARCHAR(64),assign_to_label TEXT,signatory VARCHAR(64),signature VARCHAR(36),timestamp DATETIME NOT NULL,callInstant DATETIME NOT NULL,qualified BOOLEAN NOT NULL);");

    // POINT with XYZ gives each stored point a z value alongside x and y.
    statements.add("SELECT AddGeometryColumn('rollcall_record', 'theGeom',  -1, 'POINT', 'XYZ', 0);");

    statements.add("SELECT CreateSpatialIndex('rollcall_record', 'theGeom');");

    statements.add("CREATE INDEX IF NOT EXISTS idx_rollcall_record_timestamp ON rollcall_record(timestamp);");

    String[] r = new String[statements.size()];
    statements.toArray(r);
    store.executeSql(r);
  }
}
