/*
 * Maps hidden-danger records between the PatrolHiddenDanger object, the local patrol_hidden_danger
 * table and the remote patrolHiddenDangers resource. The constructor fills three lookup maps:
 * field to column, field to remote property, and reference field to the path it points at.
 * readValue copies the values present in a DataAccess into an entity, and writeValue puts the same
 * members into a ContentValuesSink under the same keys, so the two methods must change together.
 * createTables builds the table, its point geometry column and its indexes, and the remaining
 * overrides report the key field, names, version, identifying field and entity class.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.MenuButtonInfo;
import org.locationtech.jts.geom.Point;

@MenuButtonInfo(api = EntitySchema.class, name = "patrolHiddenDangers")
public class HiddenDangerDescriptor extends PatrolModelBase
{
    public HiddenDangerDescriptor() {
        // field -> column
        aliasMap.put("id", "id");
        aliasMap.put("es", "es");
        aliasMap.put("sync", "sync");
        // The local column for syncId is uuid, which createTables declares UNIQUE NOT NULL, while
        // the remote side calls the same value id.
        aliasMap.put("syncId", "uuid");
        aliasMap.put("syncTaskId", "sync_task_id");
        aliasMap.put("enabled", "enabled");
        aliasMap.put("deleted", "deleted");
        aliasMap.put("shared", "shared");
        aliasMap.put("assignTo", "assign_to");
        aliasMap.put("assignToPath", "assign_to_path");
        aliasMap.put("assignToLabel", "assign_to_label");
        aliasMap.put("timestamp", "timestamp");
        aliasMap.put("datetime", "datetime");
        aliasMap.put("signatory", "signatory");
        aliasMap.put("signature", "signature");
        aliasMap.put("label", "label");
        aliasMap.put("type", "type");
        aliasMap.put("level", "level");
        aliasMap.put("status", "status");
        aliasMap.put("area", "area");
        // the_geom is not part of CREATE TABLE; AddGeometryColumn adds it afterwards.
        aliasMap.put("theGeom", "the_geom");
        aliasMap.put("comments", "comments");
        aliasMap.put("location", "location");
        aliasMap.put("humans", "humans");
        aliasMap.put("medium", "medium");
        // field -> remote property
        descriptionMap.put("es", "es");
        // descriptionMap has no entry for id or syncTaskId, so those two fields map only to local
        // columns; sync corresponds to the remote lastModifiedDate.
        descriptionMap.put("sync", "lastModifiedDate");
        descriptionMap.put("syncId", "id");
        descriptionMap.put("enabled", "enabled");
        descriptionMap.put("deleted", "deleted");
        descriptionMap.put("shared", "shared");
        descriptionMap.put("assignTo", "assignTo");
        descriptionMap.put("assignToPath", "assignToPath");
        descriptionMap.put("assignToLabel", "assignToLabel");
        descriptionMap.put("timestamp", "timestamp");
        descriptionMap.put("datetime", "datetime");
        descriptionMap.put("signatory", "signatory");
        descriptionMap.put("signature", "signature");
        descriptionMap.put("label", "label");
        descriptionMap.put("type", "type");
        descriptionMap.put("level", "level");
        descriptionMap.put("status", "status");
        descriptionMap.put("area", "area");
        descriptionMap.put("theGeom", "theGeom");
        descriptionMap.put("comments", "comments");
        descriptionMap.put("location", "location");
        descriptionMap.put("humans", "humans");
        descriptionMap.put("medium", "medium");
        // reference field -> referenced path
        labelMap.put("location", "patrolLocations");
        labelMap.put("humans", "baseHumans");
        labelMap.put("medium", "patrolMedias");
    }

    @Override
    public <T> T readValue(T entity, DataAccess in) {
        castTo(entity);
        final PatrolHiddenDanger result = (PatrolHiddenDanger) entity;
        in.getLong("id").ifPresent(value -> result.id = value);
        in.getInt("es").ifPresent(value -> result.es = value);
        in.getString("sync").ifPresent(value -> result.sync = value);
        in.getUuid("syncId").ifPresent(value -> result.syncId = value);
        in.getLong("syncTaskId").ifPresent(value -> result.syncTaskId = value);
        in.getBoolean("enabled").ifPresent(value -> result.enabled = value);
        in.getBoolean("deleted").ifPresent(value -> result.deleted = value);
        in.getBoolean("shared").ifPresent(value -> result.shared = value);
        in.getUuid("assignTo").ifPresent(value -> result.assignTo = value);
        in.getString("assignToPath").ifPresent(value -> result.assignToPath = value);
        in.getString("assignToLabel").ifPresent(value -> result.assignToLabel = value);
        in.getTimestamp("timestamp").ifPresent(value -> result.timestamp = value);
        // datetime, label, type, level, status, area and the three reference keys are assigned
        // through setters, while the other keys are written straight into fields.
        in.getTimestamp("datetime")
                .ifPresent(value -> result.setDatetime(value));
        // Several keys land in differently named members: signatory -> name,
        // label -> reportNo, type -> address, area -> weight, comments -> code. writeValue reads
        // back the same members, so change both methods together.
        in.getString("signatory").ifPresent(value -> result.name = value);
        in.getUuid("signature").ifPresent(value -> result.signature = value);
        in.getString("label").ifPresent(value -> result.setReportNo(value));
        in.getString("type").ifPresent(value -> result.setAddress(value));
        in.getString("level").ifPresent(value -> result.setLevel(value));
        in.getString("status").ifPresent(value -> result.setStatus(value));
        in.getDouble("area").ifPresent(value -> result.setWeight(value));
        // The cast throws ClassCastException if the stored geometry is not a JTS Point.
        in.getStatus("theGeom").ifPresent(value -> result.position = (Point) value);
        in.getString("comments").ifPresent(value -> result.code = value);
        // location is a single optional reference id, while humans and medium below are read as
        // lists of ids.
        in.getOptionalUuid("location").ifPresent(value -> result.setOwnerId(value));
        in.getUuidList("humans").ifPresent(value -> result.setParticipantIds(value));
        in.getUuidList("medium").ifPresent(value -> result.setMediaIds(value));
        return entity;
    }

    @Override
    public <T> ContentValuesSink writeValue(T entity, ContentValuesSink out) {
        castTo(entity);
        final PatrolHiddenDanger value = (PatrolHiddenDanger) entity;
        out.put("id", value.id);
        out.put("es", value.es);
        out.put("sync", value.sync);
        out.put("syncId", value.syncId);
        out.put("syncTaskId", value.syncTaskId);
        out.put("enabled", value.enabled);
        out.put("deleted", value.deleted);
        out.put("shared", value.shared);
        out.put("assignTo", value.assignTo);
        out.put("assignToPath", value.assignToPath);
        out.put("assignToLabel", value.assignToLabel);
        out.put("timestamp", value.timestamp);
        out.put("datetime", value.getDatetime());
        out.put("signatory", value.name);
        out.put("signature", value.signature);
        out.put("label", value.reportNo);
        out.put("type", value.getAddressValue());
        out.put("level", value.level);
        out.put("status", value.getStatus());
        out.put("area", value.getWeight());
        out.put("theGeom", value.position);
        out.put("comments", value.code);
        // The three-argument form passes the referenced path along with the id or id list, using
        // the same paths as labelMap.
        out.put("location", "patrolLocations", value.getOwnerId());
        out.put("humans", "baseHumans", value.getParticipantIds());
        out.put("medium",
                "patrolMedias", value.getMediaIds());
        return out;
    }

    @Override
    public String id() {
        return "id";
    }

    @Override
    public String name() {
        return "patrolHiddenDangers";
    }

    @Override
    public String path() {
        return "patrolHiddenDangers";
    }

    @Override
    public void createTables(EntityStore<?> db) {
        db.executeSql(new String[]{
                "CREATE TABLE patrol_hidden_danger(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,shared BOOLEAN,assign_to VARCHAR(36),assign_to_path VARCHAR(64),assign_to_label TEXT,timestamp DATETIME NOT NULL,datetime DATETIME,signatory VARCHAR(64),signature VARCHAR(36) NOT NULL,label TEXT,type VARCHAR(32),level VARCHAR(32),status VARCHAR(16),area DOUBLE,comments TEXT,location VARCHAR(36),humans TEXT,medium TEXT);",
                "SELECT AddGeometryColumn('patrol_hidden_danger', 'the_geom',  -1, 'POINT', 'XYZ', 0);",
                "SELECT CreateSpatialIndex('patrol_hidden_danger', 'the_geom');",
                "CREATE INDEX IF NOT EXISTS idx_patrol_hidden_danger_status ON patrol_hidden_danger(status);"});
    }

    @Override
    public String getSchemaName() {
        return "patrol_hidden_danger";
    }

    @Override
    public int version() {
        return 1;
    }

    @Override
    public String getAuthority() {
        return "syncId";
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Class<T> type() {
        return (Class<T>) PatrolHiddenDanger.class;
    }
}
