/*
 * Describes how PatrolCheckpointRecord objects map to the patrol_checkpoint_record table. The
 * constructor fills three maps: aliasMap gives each property's column, descriptionMap gives a
 * second name per property (sync → lastModifiedDate, syncId → id), and labelMap marks the two
 * reference properties with the collection they point to. createTables issues the DDL. readValue
 * and writeValue copy properties by name between the entity and DataAccess or ContentValuesSink. A
 * new property needs matching entries in the maps, the DDL, readValue and writeValue.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.EntitySchema;
import org.locationtech.jts.geom.Point;

@MenuButtonInfo(api = EntitySchema.class, name = "patrolCheckpointRecords")
public class PatrolCheckpointRecordTable extends PatrolModelBase {

    /**
     * Most aliases equal the property name; the exceptions are syncId → uuid, the camel-case names
     * → snake_case columns, theGeom → the_geom and checkpoint → point. "id" has an alias but no
     * descriptionMap entry.
     */
    public PatrolCheckpointRecordTable() {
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
        aliasMap.put("theGeom", "the_geom");
        aliasMap.put("comments", "comments");
        aliasMap.put("label", "label");
        aliasMap.put("enter", "enter");
        aliasMap.put("checkpoint", "point");
        aliasMap.put("photo", "photo");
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
        descriptionMap.put("theGeom", "theGeom");
        descriptionMap.put("comments", "comments");
        descriptionMap.put("label", "label");
        descriptionMap.put("enter", "enter");
        descriptionMap.put("checkpoint", "checkpoint");
        descriptionMap.put("photo", "photo");
        // These collection names match the ones writeValue passes for checkpoint and photo.
        this.labelMap.put("checkpoint", "patrolCheckpoints");
        this.labelMap.put("photo", "patrolMedias");
    }

    @Override
    public String getAuthority() {
        // syncId maps to the uuid column, which the DDL declares UNIQUE NOT NULL.
        return "syncId";
    }

    @Override
    public String id() {
        return "id";
    }

    @Override
    public int version() {
        return 3;
    }

    @Override
    public String name() {
        return "patrolCheckpointRecords";
    }

    @Override
    public String path() {
        return "patrolCheckpointRecords";
    }

    @Override
    public <T> Class<T> type() {
        return (Class<T>) PatrolCheckpointRecord.class;
    }

    @Override
    public String getSchemaName() {
        return "patrol_checkpoint_record";
    }

    @Override
    public void createTables(EntityStore<?> s) {
        // the_geom is left out of CREATE TABLE because SpatiaLite's AddGeometryColumn adds it as
        // an XYZ POINT with SRID -1, and the trailing 0 allows nulls. CreateSpatialIndex has to
        // run after that column exists. The last statement indexes timestamp.
        s.executeSql(new String[]{"CREATE TABLE patrol_checkpoint_record(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,shared BOOLEAN,assign_to VARCHAR(36),assign_to_path VARCHAR(64),assign_to_label TEXT,signatory VARCHAR(64),signature VARCHAR(36),timestamp DATETIME NOT NULL,comments TEXT,label TEXT,enter BOOLEAN,point VARCHAR(36),photo VARCHAR(36));",
                "SELECT AddGeometryColumn('patrol_checkpoint_record', 'the_geom',  -1, 'POINT', 'XYZ', 0);",
                "SELECT CreateSpatialIndex('patrol_checkpoint_record', 'the_geom');",
                "CREATE INDEX IF NOT EXISTS idx_patrol_checkpoint_record_timestamp ON patrol_checkpoint_record(timestamp);"});
    }

    @Override
    public <T> T readValue(T value, DataAccess da) {
        castTo(value);
        PatrolCheckpointRecord val = (PatrolCheckpointRecord) value;
        da.getLong("id").ifPresent(v -> val.id = v);
        da.getInt("es").ifPresent(v -> val.es = v);
        da.getString("sync").ifPresent(v -> val.sync = v);
        da.getUuid("syncId").ifPresent(v -> val.syncId = v);
        da.getLong("syncTaskId").ifPresent(v -> val.syncTaskId = v);
        da.getBoolean("enabled").ifPresent(v -> val.enabled = v);
        da.getBoolean("deleted").ifPresent(v -> val.deleted = v);
        da.getBoolean("shared").ifPresent(v -> val.shared = v);
        da.getUuid("assignTo").ifPresent(v -> val.assignTo = v);
        da.getString("assignToPath").ifPresent(v -> val.assignToPath = v);
        da.getString("assignToLabel").ifPresent(v -> val.assignToLabel = v);
        da.getString("signatory").ifPresent(v -> val.signatory = v);
        da.getUuid("signature").ifPresent(v -> val.signature = v);
        da.getTimestamp("timestamp").ifPresent(v -> val.timestamp = v);
        // A stored geometry that is not a Point makes this cast throw.
        da.getStatus("theGeom").ifPresent(v -> val.theGeom = (Point) v);
        da.getString("comments").ifPresent(v -> val.comments = v);
        da.getString("label").ifPresent(v -> val.setLabel(v));
        da.getBoolean("enter").ifPresent(v -> val.setEnter(v.booleanValue()));
        da.getOptionalUuid("checkpoint").ifPresent(v -> val.setCheckpoint(v));
        da.getOptionalUuid("photo").ifPresent(v -> val.setPhoto(v));
        return value;
    }

    @Override
    public <T> ContentValuesSink writeValue(T value, ContentValuesSink cv) {
        castTo(value);
        PatrolCheckpointRecord val = (PatrolCheckpointRecord) value;
        cv.put("id", val.id);
        cv.put("es", val.es);
        cv.put("sync", val.sync);
        cv.put("syncId", val.syncId);
        cv.put("syncTaskId", val.syncTaskId);
        cv.put("enabled", val.enabled);
        cv.put("deleted", val.deleted);
        cv.put("shared", val.shared);
        cv.put("assignTo", val.assignTo);
        cv.put("assignToPath", val.assignToPath);
        cv.put("assignToLabel", val.assignToLabel);
        cv.put("signatory", val.signatory);
        cv.put("signature", val.signature);
        cv.put("timestamp", val.timestamp);
        cv.put("theGeom", val.theGeom);
        cv.put("comments", val.comments);
        cv.put("label", val.label);
        cv.put("enter", val.isEnter());
        cv.put("checkpoint", "patrolCheckpoints", val.getCheckpoint());
        cv.put("photo", "patrolMedias", val.getPhoto());
        return cv;
    }
}
