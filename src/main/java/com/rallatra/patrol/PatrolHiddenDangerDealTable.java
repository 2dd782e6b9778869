/*
 * Defines how hidden-danger deal entities are stored: the local table, the property-to-column
 * names, and how an entity is read from and written to a row. The constructor fills three name
 * maps, readValue copies present values from a DataAccess onto a PatrolHiddenDangerDeal, and
 * writeValue puts every property into a ContentValuesSink under the same property names. The three
 * reference properties, danger, humans and medium, point to other entity paths, and those paths
 * appear in both labelMap and writeValue.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.MenuButtonInfo;

@MenuButtonInfo(api = EntitySchema.class, name = "patrolHiddenDangerDeals")
public class PatrolHiddenDangerDealTable extends PatrolModelBase {

  /**
   * aliasMap maps each property to its SQL column: syncId is stored in the uuid column and
   * camelCase names become snake_case, e.g. assignToPath to assign_to_path. Each alias must name a
   * column created in createTables.
   */
  public PatrolHiddenDangerDealTable() {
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
    aliasMap.put("patrol", "patrol");
    aliasMap.put("type", "type");
    aliasMap.put("result", "result");
    aliasMap.put("status", "status");
    aliasMap.put("comments", "comments");
    aliasMap.put("danger", "danger");
    aliasMap.put("humans", "humans");
    aliasMap.put("medium", "medium");
    // descriptionMap gives a second name for every property except id: sync becomes
    // lastModifiedDate and syncId becomes id, the rest keep their names.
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
    descriptionMap.put("patrol", "patrol");
    descriptionMap.put("type", "type");
    descriptionMap.put("result", "result");
    descriptionMap.put("status", "status");
    descriptionMap.put("comments", "comments");
    descriptionMap.put("danger", "danger");
    descriptionMap.put("humans", "humans");
    descriptionMap.put("medium", "medium");
    // Entity path each reference property points to; these must match the paths passed in
    // writeValue.
    labelMap.put("danger", "patrolHiddenDangers");
    labelMap.put("humans", "baseHumans");
    labelMap.put("medium", "patrolMedias");
  }

  @Override
  public int version() {
    return 1;
  }

  @Override
  public String getSchemaName() {
    return "patrol_hidden_danger_deal";
  }

  @Override
  public String id() {
    return "id";
  }

  @Override
  public String path() {
    return "patrolHiddenDangerDeals";
  }

  /**
   * Entities are identified by syncId, the UNIQUE NOT NULL uuid column, rather than by the local
   * id.
   */
  @Override
  public String getAuthority() {
    return "syncId";
  }

  @Override
  public String name() {
    return "patrolHiddenDangerDeals";
  }

  @Override
  public <T> Class<T> type() {
    return (Class<T>) PatrolHiddenDangerDeal.class;
  }

  /**
   * Only values present in da are copied, so fields missing from the source keep what t already
   * held. Several names differ from what they fill: patrol goes to dealKey, comments to
   * locationText, danger through setPatrolId, humans to the human ids and medium to the photo ids.
   */
  @Override
  public <T> T readValue(T t, DataAccess da) {
    castTo(t);
    PatrolHiddenDangerDeal e = (PatrolHiddenDangerDeal) t;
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
    da.getString("patrol").ifPresent((v) -> {e.setDealKey(v);});
    da.getString("type").ifPresent((v) -> {e.setType(v);});
    da.getString("result").ifPresent((v) -> {e.setResult(v);});
    da.getString("status").ifPresent((v) -> {e.setStatus(v);});
    da.getString("comments").ifPresent((v) -> {e.locationText = v;});
    da.getOptionalUuid("danger").ifPresent((v) -> {e.setPatrolId(v);});
    da.getUuidList("humans").ifPresent((v) -> {e.setHumanIds(v);});
    da.getUuidList("medium").ifPresent((v) -> {e.setPhotoIds(v);});
    return t;
  }

  /**
   * Writes every property, nulls included, under the property names readValue reads back; the
   * reference properties carry their target path as the middle argument.
   */
  @Override
  public <T> ContentValuesSink writeValue(T t, ContentValuesSink cvs) {
    castTo(t);
    PatrolHiddenDangerDeal e = (PatrolHiddenDangerDeal) t;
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
    // dealKey and getPatrolId() go into NOT NULL columns, so both need a value before a row is
    // inserted.
    cvs.put("patrol", e.dealKey);
    cvs.put("type", e.type);
    cvs.put("result", e.result);
    cvs.put("status", e.status);
    cvs.put("comments", e.locationText);
    cvs.put("danger", "patrolHiddenDangers", e.getPatrolId());
    cvs.put("humans", "baseHumans", e.getHumanIds());
    cvs.put("medium", "patrolMedias", e.getPhotoIds());
    return cvs;
    }

  /**
   * The uuid column holds syncId as a 36-character UUID string and must be unique; enabled,
   * deleted, timestamp, patrol and danger may not be null. The list-valued humans and medium go
   * into TEXT columns, and timestamp gets its own index.
   */
  @Override
  public void createTables(EntityStore<?> store) {
    store.executeSql(new String[]{
        "CREATE TABLE patrol_hidden_danger_deal(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,shared BOOLEAN,assign_to VARCHAR(36),assign_to_path VARCHAR(64),assign_to_label TEXT,signatory VARCHAR(64),signature VARCHAR(36),timestamp DATETIME NOT NULL,patrol VARCHAR(64) NOT NULL,type VARCHAR(32),result TEXT,status VARCHAR(16),comments TEXT,danger VARCHAR(36) NOT NULL,humans TEXT,medium TEXT);",
        "CREATE INDEX IF NOT EXISTS idx_patrol_hidden_danger_deal_timestamp ON patrol_hidden_danger_deal(timestamp);"});
  }

}
