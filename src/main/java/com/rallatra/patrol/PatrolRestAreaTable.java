/*
 * Describes how PatrolRestArea entities map to the local patrol_rest_area SpatiaLite table and
 * back. The constructor fills three lookup maps keyed by entity property name: aliasMap gives the
 * column, descriptionMap a second field name, and labelMap the linked entity name for the medium
 * list. writeValue and readValue move values between the entity and those property keys, through
 * several getters and setters whose names differ from the column they fill. createTables builds
 * the table, its point geometry column and indexes; rows are keyed locally by id and matched
 * across syncs by syncId, stored in the uuid column.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.MenuButtonInfo;
import org.locationtech.jts.geom.Point;

@MenuButtonInfo(api = EntitySchema.class, name = "patrolRestAreas")
public class PatrolRestAreaTable extends PatrolModelBase {

    public PatrolRestAreaTable() {
        // Keys are the property names used by writeValue and readValue; values are the SQL column
        // names, e.g. syncId maps to uuid and theGeom to the_geom.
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
        this.aliasMap.put("label", "label");
        this.aliasMap.put("code", "code");
        this.aliasMap.put("grade", "grade");
        this.aliasMap.put("area", "area");
        this.aliasMap.put("theGeom", "the_geom");
        this.aliasMap.put("date", "date");
        this.aliasMap.put("comments", "comments");
        this.aliasMap.put("medium", "medium");

        // Same keys mapped to a second set of names: syncId becomes id and sync becomes
        // lastModifiedDate. id has no entry here, so the local primary key has no second name.
        this.descriptionMap.put("es", "es");
        this.descriptionMap.put("sync", "lastModifiedDate");
        this.descriptionMap.put("syncId", "id");
        this.descriptionMap.put("enabled", "enabled");
        this.descriptionMap.put("deleted", "deleted");
        this.descriptionMap.put("shared", "shared");
        this.descriptionMap.put("assignTo", "assignTo");
        this.descriptionMap.put("assignToPath", "assignToPath");
        this.descriptionMap.put("assignToLabel", "assignToLabel");
        this.descriptionMap.put("label", "label");
        this.descriptionMap.put("code", "code");
        this.descriptionMap.put("grade", "grade");
        this.descriptionMap.put("area", "area");
        this.descriptionMap.put("theGeom", "theGeom");
        this.descriptionMap.put("date", "date");
        this.descriptionMap.put("comments", "comments");
        this.descriptionMap.put("medium", "medium");

        // Only medium has a label; writeValue passes the same patrolMedias name when writing that
        // list.
        this.labelMap.put("medium", "patrolMedias");
    }

    @Override
    public void createTables(EntityStore<?> store) {
        // the_geom is not in CREATE TABLE: AddGeometryColumn adds it as an XYZ point with SRID -1,
        // and CreateSpatialIndex needs that column to exist, so the statement order matters. uuid
        // is UNIQUE NOT NULL, so two rows cannot share a syncId.
        store.executeSql(new String[]{
            "CREATE TABLE patrol_rest_area(" +
                    "id INTEGER PRIMARY KEY," +
                    "es INTEGER," +
                    "sync TEXT," +
                    "uuid VARCHAR(36) UNIQUE NOT NULL," +
                    "sync_task_id INTEGER," +
                    "enabled BOOLEAN NOT NULL," +
                    "deleted BOOLEAN NOT NULL," +
                    "shared BOOLEAN," +
                    "assign_to VARCHAR(36)," +
                    "assign_to_path VARCHAR(64)," +
                    "assign_to_label TEXT," +
                    "label VARCHAR(64) NOT NULL," +
                    "code VARCHAR(32)," +
                    "grade VARCHAR(32)," +
                    "area DOUBLE," +
                    "date DATE," +
                    "comments TEXT," +
                    "medium TEXT" +
            ");",
            "SELECT AddGeometryColumn('patrol_rest_area', 'the_geom',  -1, 'POINT', 'XYZ', 0);",
            "SELECT CreateSpatialIndex('patrol_rest_area', 'the_geom');",
            "CREATE INDEX IF NOT EXISTS idx_patrol_rest_area_label ON patrol_rest_area(label);"
        });
    }

    @Override
    public <T> ContentValuesSink writeValue(T entity, ContentValuesSink values) {
        castTo(entity);
        PatrolRestArea that = (PatrolRestArea) entity;
        values.put("id", that.id);
        values.put("es", that.es);
        values.put("sync", that.sync);
        values.put("syncId", that.syncId);
        values.put("syncTaskId", that.syncTaskId);
        values.put("enabled", that.enabled);
        values.put("deleted", that.deleted);
        values.put("shared", that.shared);
        values.put("assignTo", that.assignTo);
        values.put("assignToPath", that.assignToPath);
        values.put("assignToLabel", that.assignToLabel);
        // From here several columns take values under other names: label from name, code from
        // getAddress, grade from getRemark, area from getDistance, date from getUpdateTime and
        // comments from the code field. readValue reverses each pairing, so changing one side
        // needs the matching change in the other.
        values.put("label", that.name);
        values.put("code", that.getAddress());
        values.put("grade", that.getRemark());
        values.put("area", that.getDistance());
        values.put("theGeom", that.polygon);
        values.put("date", that.getUpdateTime());
        values.put("comments", that.code);
        // The extra patrolMedias argument names the linked entity for the id list, matching the
        // labelMap entry for medium.
        values.put("medium", "patrolMedias", that.getHumanIds());
        return values;
    }

    @Override
    public <T> T readValue(T entity, DataAccess accessor) {
        castTo(entity);
        PatrolRestArea that = (PatrolRestArea) entity;
        // Each value is applied only when the accessor returns one, so an absent value leaves the
        // entity's current field in place.
        accessor.getLong("id")
                .ifPresent(v -> that.id = v);
        accessor.getInt("es")
                .ifPresent(v -> that.es = v);
        accessor.getString("sync")
                .ifPresent(v -> that.sync = v);
        accessor.getUuid("syncId")
                .ifPresent(v -> that.syncId = v);
        accessor.getLong("syncTaskId")
                .ifPresent(v -> that.syncTaskId = v);
        accessor.getBoolean("enabled")
                .ifPresent(v -> that.enabled = v);
        accessor.getBoolean("deleted")
                .ifPresent(v -> that.deleted = v);
        accessor.getBoolean("shared")
                .ifPresent(v -> that.shared = v);
        accessor.getUuid("assignTo")
                .ifPresent(v -> that.assignTo = v);
        accessor.getString("assignToPath")
                .ifPresent(v -> that.assignToPath = v);
        accessor.getString("assignToLabel")
                .ifPresent(v -> that.assignToLabel = v);
        accessor.getString("label")
                .ifPresent(v -> that.setName(v));
        accessor.getString("code")
                .ifPresent(v -> that.setAddress(v));
        accessor.getString("grade")
                .ifPresent(v -> that.setRemark(v));
        accessor.getDouble("area")
                .ifPresent(v -> that.setDistance(v));
        // The geometry is read through getStatus and cast to Point, matching the POINT column
        // type.
        accessor.getStatus("theGeom")
                .ifPresent(v -> that.polygon = (Point) v);
        accessor.getDate("date")
                .ifPresent(v -> that.setUpdateTime(v));
        accessor.getString("comments")
                .ifPresent(v -> that.code = v);
        // The id list read back from medium goes through setHumanIds, the reverse of getHumanIds
        // in writeValue.
        accessor.getUuidList("medium")
                .ifPresent(v -> that.setHumanIds(v));
        return entity;
    }

    @Override
    public String id() {
        return "id";
    }

    @Override
    public int version() {
        return 1;
    }

    /**
     * Names syncId, the property on the unique uuid column, as the authority key, while id() names
     * the local primary key.
     */
    @Override
    public String getAuthority() {
        return "syncId";
    }

    @Override
    public String path() {
        return "patrolRestAreas";
    }

    @Override
    public <T> Class<T> type() {
        return (Class<T>) PatrolRestArea.class;
    }

    @Override
    public String getSchemaName() {
        return "patrol_rest_area";
    }

    @Override
    public String name() {
        return "patrolRestAreas";
    }
}
