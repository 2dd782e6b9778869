/*
 * Stores PatrolRemoval objects in a patrol_removal table that has a point geometry, and exchanges
 * them with keyed sources. The initializer fills aliasMap with each key's column, descriptionMap
 * with a second name for most keys, and labelMap for the three media list keys. readValue fills an
 * object from a DataAccess, and writeValue emits the same keys into a ContentValuesSink. Several
 * keys are stored in fields with other names, some through casts to inherited classes, so
 * readValue and writeValue must stay paired key for key.
 */
package com.rallatra.patrol;

import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.DefaultedEntity;
import com.apps.lifecycle.RemoteEntity;
import com.apps.lifecycle.UserEntity;

@MenuButtonInfo(name = "patrolRemovals", api = EntitySchema.class)
public class PatrolRemovalSyncTable extends PatrolModelBase {


  @Override
  public int version() {
    return 1;
  }

  @Override
  public String path() {
    return "patrolRemovals";
  }

  @Override
  public String name() {
    return "patrolRemovals";
  }

  @Override
  public String id() {
    return "id";
  }

  @Override
  public String getSchemaName() {
    return "patrol_removal";
  }

  @Override
  public String getAuthority() {
    // "syncId" is aliased to the uuid column, which is declared UNIQUE NOT NULL.
    return "syncId";
  }

  @Override
  public void createTables(EntityStore<?> sg) {
    // Order matters here: the table must exist before AddGeometryColumn adds the_geom, and
    // CreateSpatialIndex needs that column. Both are SpatiaLite functions run through SELECT, so
    // the store must have SpatiaLite loaded. the_geom appears only through the second statement,
    // not in the CREATE TABLE text.
    sg.executeSql(new String[]{
        "CREATE TABLE patrol_removal(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,shared BOOLEAN,assign_to VARCHAR(36),assign_to_path VARCHAR(64),assign_to_label TEXT,signatory VARCHAR(64),signature VARCHAR(36),timestamp DATETIME NOT NULL,label TEXT,team TEXT,patch TEXT,datetime DATETIME NOT NULL,before TEXT,ongoing TEXT,after TEXT,uploadStatue TEXT,cutStatue TEXT,comments TEXT,selected BOOLEAN);",
        "SELECT AddGeometryColumn('patrol_removal', 'the_geom',  -1, 'POINT', 'XYZ', 0);",
        "SELECT CreateSpatialIndex('patrol_removal', 'the_geom');",
        "CREATE INDEX IF NOT EXISTS idx_patrol_removal_timestamp ON patrol_removal(timestamp);"});
  }

  @Override
  public <T> Class<T> type() {
    return (Class<T>) PatrolRemoval.class;
  }

  {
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
    aliasMap.put("label", "label");
    aliasMap.put("team", "team");
    aliasMap.put("patch", "patch");
    // theGeom maps to the_geom, the column added by the second createTables statement.
    aliasMap.put("theGeom", "the_geom");
    aliasMap.put("datetime", "datetime");
    aliasMap.put("before", "before");
    aliasMap.put("ongoing", "ongoing");
    aliasMap.put("after", "after");
  // uploadStatue, cutStatue and selected have columns here but no descriptionMap entry below.
  aliasMap.put("uploadStatue", "uploadStatue");
  aliasMap.put("cutStatue", "cutStatue");
    aliasMap.put("comments", "comments");
    aliasMap.put("selected", "selected");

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
    descriptionMap.put("label", "label");
    descriptionMap.put("team", "team");
    descriptionMap.put("patch", "patch");
    descriptionMap.put("theGeom", "theGeom");
    descriptionMap.put("datetime", "datetime");
    descriptionMap.put("before", "before");
    descriptionMap.put("ongoing", "ongoing");
    descriptionMap.put("after", "after");
    descriptionMap.put("comments", "comments");
      // These names are the same ones writeValue passes as the second argument with before,
      // ongoing and after.
      labelMap.put("before", "patrolMedias");
      labelMap.put("ongoing", "patrolMedias");
      labelMap.put("after", "patrolMedias");
  }



  /**
   * Each value is applied only when present, so an absent column leaves the field unchanged.
   * PatrolRemoval declares its own deleted, assignTo*, signatory, signature and timestamp; the
   * base columns go to the inherited fields (the casts), "datetime" to the inherited timestamp,
   * "team"→comments. writeValue must mirror every pairing.
   */
  @Override
  public <T> T readValue(T dst, DataAccess as) {
    castTo(dst);
    PatrolRemoval obj = (PatrolRemoval) dst;

    as.getLong("id").ifPresent(id -> obj.id = id);
    as.getInt("es").ifPresent(es -> obj.es = es);
    as.getString("sync").ifPresent(s -> obj.sync = s);
    as.getUuid("syncId").ifPresent(uuid -> obj.syncId = uuid);
    as.getLong("syncTaskId").ifPresent(l -> obj.syncTaskId = l);
    as.getBoolean("enabled").ifPresent(b -> obj.enabled = b);
    as.getBoolean("deleted").ifPresent(b -> ((DefaultedEntity) obj).deleted = b);
    as.getBoolean("shared").ifPresent(b -> obj.shared = b);
    as.getUuid("assignTo").ifPresent(uuid -> obj.assignTo = uuid);
    as.getString("assignToPath").ifPresent(s -> ((RemoteEntity) obj).assignToPath = s);
    as.getString("assignToLabel").ifPresent(s -> ((RemoteEntity) obj).assignToLabel = s);
    // Unlike the setters lower down, these casts assign the inherited signatory and signature
    // fields directly.
    as.getString("signatory").ifPresent(s -> ((UserEntity) obj).signatory = s);
    as.getUuid("signature").ifPresent(uuid -> ((UserEntity) obj).signature = uuid);
    as.getTimestamp("timestamp").ifPresent(ts -> obj.timestamp = ts);
    as.getString("label").ifPresent(obj::setLabel);
    as.getString("team").ifPresent(o -> obj.setComments(o));
    // "patch" goes through setSignatory, which is separate from the cast assignment of "signatory"
    // above and runs after it.
    as.getString("patch").ifPresent(o -> obj.setSignatory(o));
    // The value is cast to a JTS Point, so a non-point geometry throws ClassCastException here.
    as.getStatus("theGeom").ifPresent(zs -> obj.theGeom = (Point) zs);
      // The order relative to "timestamp" does not matter, because the cast targets a different
      // field from the one that key fills.
      as.getTimestamp("datetime").ifPresent(ts -> ((UserEntity) obj).timestamp = ts);
      // The three media lists map before to removedIds, ongoing to deletedIds and after to
      // pendingIds.
      as.getUuidList("before").ifPresent(obj::setRemovedIds);
      as.getUuidList("ongoing").ifPresent(obj::setDeletedIds);
      as.getUuidList("after").ifPresent(obj::setPendingIds);

      // uploadStatue and cutStatue are read as strings into setSignature and setAssignToPath, and
      // the comments column fills assignToLabel; writeValue reads them back through the matching
      // getters and field.
      as.getString("uploadStatue").ifPresent(obj::setSignature);
      as.getString("cutStatue").ifPresent(obj::setAssignToPath);
      as.getString("comments").ifPresent(k -> obj.assignToLabel = k);

      // "selected" drives the object's deleted flag, separately from the "deleted" column, which
      // fills the inherited deleted.
      as.getBoolean("selected").ifPresent(o -> obj.setDeleted(o.booleanValue()));



    return dst;
  }

  @Override
  public <T> ContentValuesSink writeValue(T obj, ContentValuesSink si) {
    castTo(obj);
    PatrolRemoval src = (PatrolRemoval) obj;
    // Keys are put without presence checks, using the same pairings readValue uses: inherited
    // fields through casts, and the media lists tagged with patrolMedias.
    si.put("id", src.id);
    si.put("es", src.es);
    si.put("sync", src.sync);
    si.put("syncId", src.syncId);
    si.put("syncTaskId", src.syncTaskId);
    si.put("enabled", src.enabled);
    si.put("deleted", ((DefaultedEntity) src).deleted);
    si.put("shared", src.shared);
    si.put("assignTo", src.assignTo);
    si.put("assignToPath", ((RemoteEntity) src).assignToPath);
    si.put("assignToLabel", ((RemoteEntity) src).assignToLabel);
    si.put("signatory", ((UserEntity) src).signatory);
    si.put("signature", ((UserEntity) src).signature);
    si.put("timestamp", src.timestamp);
    si.put("label", src.label);
    si.put("team", src.getComments());
    si.put("patch", src.getSignatory());
    si.put("theGeom", src.theGeom);
    // Reads the inherited timestamp, the field that "datetime" fills on read; the timestamp and
    // datetime columns are both NOT NULL.
    si.put("datetime", ((UserEntity) src).timestamp);
    si.put("before", "patrolMedias",src.getRemovedIds());
    si.put("ongoing", "patrolMedias",src.getDeletedIds());
    si.put("after", "patrolMedias",src.getPendingIds());
    si.put("uploadStatue", src.getSignature());
    si.put("cutStatue", src.getAssignToPath());
    si.put("comments", src.assignToLabel);
    // The flag is wrapped in a Boolean, and readValue unwraps it with booleanValue before passing
    // it to setDeleted.
    si.put("selected", Boolean.valueOf(src.isDeleted()));

    return si;
  }
}
