/*
 * Converts PatrolAlarm entities to and from rows of the patrol_alarm table, which includes a
 * spatial point column. readValue copies only the keys present in a DataAccess onto the entity,
 * and writeValue puts every key into a ContentValuesSink. The constructor ties each key to a
 * column and a description, and ties each reference key to a target schema. Keys and entity
 * members differ in name: type feeds code, status content, area magnitude, theGeom location,
 * comments note, location rangerId, humans targetIds and medium assignedIds. Three keys refer to
 * other schemas: location to patrolLocations, and the uuid lists humans and medium to baseHumans
 * and patrolMedias.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.MenuButtonInfo;
import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.DataAccess;

@MenuButtonInfo(
        api = EntitySchema.class,
        name = "patrolAlarms"
)
public class PatrolAlarmTable extends PatrolModelBase {

    @Override
    public String getAuthority() {
        // syncId is the authority key. It is stored in the uuid column, which is declared UNIQUE
        // NOT NULL.
        return "syncId";
    }

    @Override
    public <T> Class<T> type() {
        return (Class<T>) PatrolAlarm.class;
    }

    @Override
    public String name() {
        return "patrolAlarms";
    }

    @Override
    public String path() {
        return "patrolAlarms";
    }

    @Override
    public int version() {
        return 1;
    }

    @Override
    public <T> T readValue(T entity, DataAccess values) {
        castTo(entity);
        PatrolAlarm self = (PatrolAlarm) entity;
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
        // type is a string here, read into setCode and written from the code field. Its column is
        // VARCHAR(32).
        values.getString("type").ifPresent(var -> self.setCode(var));
        values.getString("status").ifPresent(var -> self.setContent(var));
        values.getDouble("area").ifPresent(var -> self.setMagnitude(var));
        // The geometry is cast to a JTS Point, so a non-point value throws ClassCastException.
        // The column is declared POINT.
        values.getGeometry("theGeom").ifPresent(var -> self.location = (Point) var);
        values.getString("comments").ifPresent(var -> self.note = var);
        // The key location holds a patrolLocations uuid for rangerId. The entity's location field
        // is the geometry read from theGeom, so the two names do not refer to the same thing.
        values.getOptionalUuid("location").ifPresent(var -> self.setRangerId(var));
        // humans and medium are read as uuid lists. Their columns are single TEXT columns, so each
        // whole list is stored in one column value.
        values.getUuidList("humans").ifPresent(var -> self.setTargetIds(var));
        values.getUuidList("medium").ifPresent(var -> self.setAssignedIds(var));
        return entity;
    }

    @Override
    public <T> ContentValuesSink writeValue(T e, ContentValuesSink values) {
        castTo(e);
        PatrolAlarm self = (PatrolAlarm) e;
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
        values.put("type", self.code);
        values.put("status", self.getContent());
        values.put("area", self.getMagnitude());
        // The JTS Point goes in under theGeom. Its alias the_geom is the column added by
        // AddGeometryColumn, not by the CREATE TABLE.
        values.put("theGeom", self.location);
        values.put("comments", self.note);
        // Each reference put names its target schema, the same values the constructor places in
        // labelMap.
        values.put("location", "patrolLocations", self.getRangerId());
        values.put("humans", "baseHumans", self.getTargetIds());
        values.put("medium", "patrolMedias", self.getAssignedIds());
        return values;
    }

    public PatrolAlarmTable() {
        super();
        this.aliasMap.put("id", "id");
        this.aliasMap.put("es", "es");
        this.aliasMap.put("sync", "sync");
        // The renamed keys are syncId (as uuid), syncTaskId, assignTo, assignToPath, assignToLabel
        // and theGeom (as the_geom). The rest keep their names.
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
        this.aliasMap.put("status", "status");
        this.aliasMap.put("area", "area");
        this.aliasMap.put("theGeom", "the_geom");
        this.aliasMap.put("comments", "comments");
        this.aliasMap.put("location", "location");
        this.aliasMap.put("humans", "humans");
        this.aliasMap.put("medium", "medium");
        // descriptionMap covers every key except id, describing sync as lastModifiedDate and
        // syncId as id.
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
        this.descriptionMap.put("status", "status");
        this.descriptionMap.put("area", "area");
        this.descriptionMap.put("theGeom", "theGeom");
        this.descriptionMap.put("comments", "comments");
        this.descriptionMap.put("location", "location");
        this.descriptionMap.put("humans", "humans");
        this.descriptionMap.put("medium", "medium");
        // labelMap lists only the three reference keys and the schema each points to.
        this.labelMap.put("location", "patrolLocations");
        this.labelMap.put("humans", "baseHumans");
        this.labelMap.put("medium", "patrolMedias");
    }

    @Override
    public String getSchemaName() {
        // Used as the table name. AddGeometryColumn and CreateSpatialIndex in createTables repeat
        // it as a literal, so a rename must change all of them.
        return "patrol_alarm";
    }

    @Override
    public String id() {
        return "id";
    }

    @Override
    public void createTables(EntityStore<?> db) {
        // Order matters. The table must exist before SpatiaLite's AddGeometryColumn adds the_geom
        // to it as an XYZ POINT with SRID -1, and CreateSpatialIndex needs that column to exist.
        // The final statement indexes status, and only it uses IF NOT EXISTS.
        db.executeSql(new String[]{
                "CREATE TABLE patrol_alarm(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,shared BOOLEAN,assign_to VARCHAR(36),assign_to_path VARCHAR(64),assign_to_label TEXT,signatory VARCHAR(64),signature VARCHAR(36),timestamp DATETIME NOT NULL,type VARCHAR(32),status VARCHAR(16),area DOUBLE,comments TEXT,location VARCHAR(36),humans TEXT,medium TEXT);",
                "SELECT AddGeometryColumn('patrol_alarm', 'the_geom',  -1, 'POINT', 'XYZ', 0);",
                "SELECT CreateSpatialIndex('patrol_alarm', 'the_geom');",
                "CREATE INDEX IF NOT EXISTS idx_patrol_alarm_status ON patrol_alarm(status);"
        });
    }

}
