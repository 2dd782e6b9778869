/*
 * Schema that maps PatrolRegion entities to the SQLite table patrol_region, which has a spatial
 * polygon column. aliasMap links each entity property name to its column, and descriptionMap gives
 * each property a second name, renaming sync to lastModifiedDate and syncId to id and leaving out
 * the local id. createTables builds the table, then adds the geometry column and its spatial index
 * with the SpatiaLite functions. readValue and writeValue copy fields between a PatrolRegion and a
 * row or sink keyed by property name, sending code, label and area through the region's id, name
 * and distance accessors.
 */
package com.rallatra.patrol;

import org.locationtech.jts.geom.Polygon;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.EntitySchema;

@MenuButtonInfo(name = "patrolRegions", api = EntitySchema.class)
public class PatrolRegionTable extends PatrolModelBase {
    public PatrolRegionTable() {
        aliasMap.put("id", "id");
        aliasMap.put("es", "es");
        aliasMap.put("sync", "sync");
        // The syncId property lives in the uuid column, which the table declares UNIQUE NOT NULL.
        aliasMap.put("syncId", "uuid"); // 服务器同步ID
        aliasMap.put("syncTaskId", "sync_task_id"); // 服务器任务ID
        aliasMap.put("enabled", "enabled");
        aliasMap.put("deleted", "deleted");
        aliasMap.put("shared", "shared");
        aliasMap.put("assignTo", "assign_to");
        aliasMap.put("assignToPath", "assign_to_path");
        aliasMap.put("assignToLabel", "assign_to_label");
        aliasMap.put("code", "code");
        aliasMap.put("label", "label");
        aliasMap.put("area", "area");
        aliasMap.put("theGeom", "the_geom");
        aliasMap.put("comments", "comments");

        // Unlike aliasMap, this map has no entry for id, the local primary key.
        descriptionMap.put("es", "es");
        descriptionMap.put("sync", "lastModifiedDate");
        descriptionMap.put("syncId", "id");
        descriptionMap.put("enabled", "enabled");
        descriptionMap.put("deleted", "deleted");
        descriptionMap.put("shared", "shared");
        descriptionMap.put("assignTo", "assignTo");
        descriptionMap.put("assignToPath", "assignToPath");
        descriptionMap.put("assignToLabel", "assignToLabel");
        descriptionMap.put("code", "code");
        descriptionMap.put("label", "label");
        descriptionMap.put("area", "area");
        descriptionMap.put("theGeom", "theGeom");
        descriptionMap.put("comments", "comments");
    }

    @Override
    public String getAuthority() {
        // syncId, stored in the unique uuid column, is the key that identifies a region across
        // stores.
        return "syncId";
    }

    @Override
    public int version() {
        return 1;
    }

    @Override
    public String id() {
        return "id";
    }

    @Override
    public String getSchemaName() {
        return "patrol_region";
    }

    @Override
    public void createTables(EntityStore<?> store) {
        // enabled, deleted, uuid and label are NOT NULL, so an insert must supply them; code is
        // UNIQUE, but SQLite allows many NULL codes. AddGeometryColumn needs the table to exist
        // first, and CreateSpatialIndex needs the_geom, so the statements have to keep this order.
        String[] sql = { "CREATE TABLE patrol_region(" +
                "id INTEGER PRIMARY KEY," +
                "es INTEGER," +
                "sync TEXT," +
                "uuid VARCHAR(36) UNIQUE NOT NULL,"
                + "sync_task_id INTEGER,"
                + "enabled BOOLEAN NOT NULL,"
                + "deleted BOOLEAN NOT NULL,"
                + "shared BOOLEAN,"
                + "assign_to VARCHAR(36),"
                + "assign_to_path VARCHAR(64),"
                + "assign_to_label TEXT,"
                + "code VARCHAR(64) UNIQUE,"
                + "label VARCHAR(128) NOT NULL,"
                + "area DOUBLE,"
                + "comments TEXT);",
                "SELECT AddGeometryColumn('patrol_region', 'the_geom',  -1, 'POLYGON', 'XYZ', 0);",
                "SELECT CreateSpatialIndex('patrol_region', 'the_geom');",
                "CREATE INDEX IF NOT EXISTS idx_patrol_region_label ON patrol_region(label);", };
        // The statements are handed over together, in array order.
        store.executeSql(sql);
    }

    @Override
    public String name() {
        return "patrolRegions";
    }

    @Override
    public String path() {
        return "patrolRegions";
    }

    @Override
    public <T> Class<T> type() {
        // Unchecked cast: callers get PatrolRegion.class whatever T they ask for.
        return (Class<T>) PatrolRegion.class;
    }

    @Override
    public <T> T readValue(T into, DataAccess raw) {
        castTo(into);
        PatrolRegion item = (PatrolRegion)into;
        // Each field is assigned only when the row supplies a value, so absent or empty columns
        // leave the item's current value in place.
        raw.getLong("id").ifPresent(v -> item.id = v);
        raw.getInt("es").ifPresent(v -> item.es = v);
        raw.getString("sync").ifPresent(v -> item.sync = v);
        raw.getUuid("syncId").ifPresent(v -> item.syncId = v);
        raw.getLong("syncTaskId").ifPresent(v -> item.syncTaskId = v);
        raw.getBoolean("enabled").ifPresent(v -> item.enabled = v);
        raw.getBoolean("deleted").ifPresent(v -> item.deleted = v);
        raw.getBoolean("shared").ifPresent(v -> item.shared = v);
        raw.getUuid("assignTo").ifPresent(v -> item.assignTo = v);
        raw.getString("assignToPath").ifPresent(v -> item.assignToPath = v);
        raw.getString("assignToLabel").ifPresent(v -> item.assignToLabel = v);
        // code, label and area are stored on the region as its region id, region name and
        // distance.
        raw.getString("code").ifPresent(v -> item.setRegionId(v));
        raw.getString("label").ifPresent(v -> item.setRegionName(v));
        raw.getDouble("area").ifPresent(v -> item.setDistance(v));
        // The geometry comes back from getStatus as a plain object and is cast to Polygon, so any
        // other geometry type throws ClassCastException.
        raw.getStatus("theGeom").ifPresent(v -> item.geometry = (Polygon) v);
        raw.getString("comments").ifPresent(v -> item.remark = v);
        return into;
    }

    @Override
    public <T> ContentValuesSink writeValue(T from, ContentValuesSink sink) {
        castTo(from);
        PatrolRegion item = (PatrolRegion) from;
        // Keys are property names, the same keys as in aliasMap, not column names.
        sink.put("id", item.id);
        sink.put("es", item.es);
        sink.put("sync", item.sync);
        sink.put("syncId", item.syncId);
        sink.put("syncTaskId", item.syncTaskId);
        sink.put("enabled", item.enabled);
        sink.put("deleted", item.deleted);
        sink.put("shared", item.shared);
        sink.put("assignTo", item.assignTo);
        sink.put("assignToPath", item.assignToPath);
        sink.put("assignToLabel", item.assignToLabel);
        sink.put("code", item.getRegionId());
        sink.put("label", item.regionName);
        sink.put("area", item.getDistance());
        sink.put("theGeom", item.geometry);
        sink.put("comments", item.remark);
        return sink;
    }
}
