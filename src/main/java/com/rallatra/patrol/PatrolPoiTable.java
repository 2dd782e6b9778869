/*
 * Defines how patrol points of interest are stored in a spatial table: the property-to-column
 * names, the reading of a row into a PatrolPoi and the writing of one back. The constructor fills
 * three name maps, readValue copies only the values present in a DataAccess, and writeValue puts
 * every property into a ContentValuesSink under the same property names. The point geometry lives
 * in the_geom, a SpatiaLite geometry column added after the table itself is created. location,
 * humans and medium refer to other entity paths, listed in labelMap and repeated in writeValue.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.MenuButtonInfo;
import org.locationtech.jts.geom.Point;

/**
 * A entity schema for {@link PatrolPoi}.
 */
@MenuButtonInfo(api = EntitySchema.class, name = "patrolPois")
public class PatrolPoiTable extends PatrolModelBase {

  /**
   * aliasMap maps each property to its column; theGeom maps to the_geom, which CREATE TABLE lacks
   * and AddGeometryColumn adds, and syncId is stored in uuid.
   */
  public PatrolPoiTable() {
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
    aliasMap.put("type", "type");
    aliasMap.put("status", "status");
    aliasMap.put("area", "area");
    aliasMap.put("theGeom", "the_geom");
    aliasMap.put("comments", "comments");
    aliasMap.put("location", "location");
    aliasMap.put("humans", "humans");
    aliasMap.put("medium", "medium");
    // descriptionMap gives a second name for every property except id: sync becomes
    // lastModifiedDate and syncId becomes id.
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
    descriptionMap.put("type", "type");
    descriptionMap.put("status", "status");
    descriptionMap.put("area", "area");
    descriptionMap.put("theGeom", "theGeom");
    descriptionMap.put("comments", "comments");
    descriptionMap.put("location", "location");
    descriptionMap.put("humans", "humans");
    descriptionMap.put("medium", "medium");
    // Entity path each reference property points to; must match the paths passed in writeValue.
    labelMap.put("location", "patrolLocations");
    labelMap.put("humans", "baseHumans");
    labelMap.put("medium", "patrolMedias");
    }

  @Override
  public int version() {
    return 1;
  }

  @Override
  public String getSchemaName() {
    return "patrol_poi";
  }

  @Override
  public String id() {
    return "id";
  }

  @Override
  public String path() {
    return "patrolPois";
  }

  @Override
  public String getAuthority() {
    return "syncId";
  }

  @Override
  public String name() {
    return "patrolPois";
  }

  @Override
  public <T> Class<T> type() {
    return (Class<T>) PatrolPoi.class;
  }

  /**
   * Fields absent from da keep their prior values. Column names differ from what they fill: type
   * sets the description, status the category, area the radius, comments the remark, location the
   * owner id, humans the assigned ids and medium the linked ids.
   */
  @Override
  public <T> T readValue(T t, DataAccess da) {
    castTo(t);
    PatrolPoi e = (PatrolPoi) t;
    da.getLong("id").ifPresent((v) -> {e.id = v;});
    da.getInt("es").ifPresent((v) -> {e.es = v;});
    da.getString("sync").ifPresent((v) -> {e.sync = v;});
    da.getUuid("syncId").ifPresent((v) -> {e.syncId = v;});
    da.getLong("syncTaskId").ifPresent((v) -> {e.syncTaskId = v;});
    da.getBoolean("enabled").ifPresent((v) -> {e.enabled = v;});
    da.getBoolean("deleted").ifPresent((v) -> {e.deleted = v;});
    da.getBoolean("shared").ifPresent((v) -> {e.shared = v;});
    da.getUuid("assignTo").ifPresent((v) -> {e.assignTo = v;});
    da.getString("assignToPath").ifPresent((v) -> {e.assignToPath = v;});
    da.getString("assignToLabel").ifPresent((v) -> {e.assignToLabel = v;});
    da.getString("signatory").ifPresent((v) -> {e.signatory = v;});
    da.getUuid("signature").ifPresent((v) -> {e.signature = v;});
    da.getTimestamp("timestamp").ifPresent((v) -> {e.timestamp = v;});
    da.getString("type").ifPresent((v) -> {e.setDescription(v);});
    da.getString("status").ifPresent((v) -> {e.setCategory(v);});
    da.getDouble("area").ifPresent((v) -> {e.setRadius(v);});
    // The geometry is cast to a JTS Point, so any other geometry type throws ClassCastException.
    da.getStatus("theGeom").ifPresent((v) -> {e.location = (Point) v;});
    da.getString("comments").ifPresent((v) -> {e.remark = v;});
    da.getOptionalUuid("location").ifPresent((v) -> {e.setOwnerId(v);});
    da.getUuidList("humans").ifPresent((v) -> {e.setAssignedIds(v);});
    da.getUuidList("medium").ifPresent((v) -> {e.setLinkedIds(v);});
    return t;
  }

  /**
   * Writes every property, nulls included, under the names readValue reads back; reference
   * properties carry their target path as the middle argument.
   */
  @Override
  public <T> ContentValuesSink writeValue(T t, ContentValuesSink cvs) {
    castTo(t);
    PatrolPoi e = (PatrolPoi) t;
    cvs.put("id", e.id);
    cvs.put("es", e.es);
    cvs.put("sync", e.sync);
    cvs.put("syncId", e.syncId);
    cvs.put("syncTaskId", e.syncTaskId);
    cvs.put("enabled", e.enabled);
    cvs.put("deleted", e.deleted);
    cvs.put("shared", e.shared);
    cvs.put("assignTo", e.assignTo);
    cvs.put("assignToPath", e.assignToPath);
    cvs.put("assignToLabel", e.assignToLabel);
    cvs.put("signatory", e.signatory);
    cvs.put("signature", e.signature);
    cvs.put("timestamp", e.timestamp);
    cvs.put("type", e.getDescription());
    cvs.put("status", e.getCategory());
    cvs.put("area", e.getRadius());
    cvs.put("theGeom", e.location);
    cvs.put("comments", e.remark);
    cvs.put("location", "patrolLocations", e.getOwnerId());
    cvs.put("humans", "baseHumans", e.getAssignedIds());
    cvs.put("medium", "patrolMedias", e.getLinkedIds());
    return cvs;
  }

  /**
   * Order matters: AddGeometryColumn needs the table to exist and CreateSpatialIndex needs
   * the_geom, and both are SpatiaLite functions, so the database must have SpatiaLite loaded.
   * the_geom is a 3D XYZ point with SRID -1, meaning no declared reference system, and the final 0
   * leaves it nullable.
   */
  @Override
  public void createTables(EntityStore<?> store) {
    store.executeSql(new String[]{
        "CREATE TABLE patrol_poi(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,shared BOOLEAN,assign_to VARCHAR(36),assign_to_path VARCHAR(64),assign_to_label TEXT,signatory VARCHAR(64),signature VARCHAR(36),timestamp DATETIME NOT NULL,type VARCHAR(32),status VARCHAR(16),area DOUBLE,comments TEXT,location VARCHAR(36),humans TEXT,medium TEXT);",
        "SELECT AddGeometryColumn('patrol_poi', 'the_geom',  -1, 'POINT', 'XYZ', 0);",
        "SELECT CreateSpatialIndex('patrol_poi', 'the_geom');",
        "CREATE INDEX IF NOT EXISTS idx_patrol_poi_timestamp ON patrol_poi(timestamp);"});
  }

}
