/*
 * Persists ShapeLocation entities in the shape_location SpatiaLite table. writeValue and readValue
 * move each field between the entity and keys named after properties, and the constructor's
 * aliasMap turns those keys into columns, for example theGeom into the_geom. Several keys carry
 * fields with other names: token, mode, meters, milliseconds and comments hold the id, the
 * provider, the interval, the sample index and extra. createTables must run its statements in
 * order, because the geometry column and the spatial index are added to an already existing table.
 */
package com.eldatec.aars.gis;

import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.MenuButtonInfo;
import org.locationtech.jts.geom.Point;

@MenuButtonInfo(api = EntitySchema.class, name = "shapeLocations")
public class ShapeLocationTable extends GisEntityBase {
    @Override
    public <T> ContentValuesSink writeValue(T t, ContentValuesSink contentValuesSink) {
        castTo(t);
        ShapeLocation location = (ShapeLocation) t;
        contentValuesSink.put("id", location.id);
        contentValuesSink.put("es", location.es);
        contentValuesSink.put("sync", location.sync);
        contentValuesSink.put("syncId", location.syncId);
        contentValuesSink.put("syncTaskId", location.syncTaskId);
        contentValuesSink.put("enabled", location.enabled);
        contentValuesSink.put("deleted", location.deleted);
        contentValuesSink.put("shared", location.shared);
        contentValuesSink.put("assignTo", location.assignTo);
        contentValuesSink.put("assignToPath", location.assignToPath);
        contentValuesSink.put("assignToLabel", location.assignToLabel);
        contentValuesSink.put("signatory", location.signatory);
        contentValuesSink.put("signature", location.signature);
        contentValuesSink.put("timestamp", location.timestamp);
        // token is written from getId2 but read back through setId, so whatever links those two
        // accessors on ShapeLocation decides whether the value survives a round trip.
        contentValuesSink.put("token", location.getId2());
        contentValuesSink.put("altitude", location.altitude);
        contentValuesSink.put("accuracy", location.accuracy);
        contentValuesSink.put("mode", location.provider);
        contentValuesSink.put("speed", location.speed);
        contentValuesSink.put("bearing", location.bearing);
        contentValuesSink.put("meters", location.getInterval());
        contentValuesSink.put("milliseconds", location.getSampleIndex());
        // theGeom is passed as the JTS Point object itself rather than as text or bytes.
        contentValuesSink.put("theGeom", location.geometry);
        contentValuesSink.put("comments", location.extra);
        return contentValuesSink;
    }

    /**
     * Every property maps to itself except syncId to uuid, theGeom to the_geom and the snake_case
     * fields such as assignToLabel to assign_to_label. descriptionMap repeats the property name
     * for most keys, but gives lastModifiedDate for sync and id for syncId, and has no entry for
     * id.
     */
    public ShapeLocationTable() {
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
        this.aliasMap.put("token", "token");
        this.aliasMap.put("altitude", "altitude");
        this.aliasMap.put("accuracy", "accuracy");
        this.aliasMap.put("mode", "mode");
        this.aliasMap.put("speed", "speed");
        this.aliasMap.put("bearing", "bearing");
        this.aliasMap.put("meters", "meters");
        this.aliasMap.put("milliseconds", "milliseconds");
        this.aliasMap.put("theGeom", "the_geom");
        this.aliasMap.put("comments", "comments");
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
        this.descriptionMap.put("token", "token");
        this.descriptionMap.put("altitude", "altitude");
        this.descriptionMap.put("accuracy", "accuracy");
        this.descriptionMap.put("mode", "mode");
        this.descriptionMap.put("speed", "speed");
        this.descriptionMap.put("bearing", "bearing");
        this.descriptionMap.put("meters", "meters");
        this.descriptionMap.put("milliseconds", "milliseconds");
        this.descriptionMap.put("theGeom", "theGeom");
        this.descriptionMap.put("comments", "comments");
    }

    @Override
    public <T> T readValue(final T t, DataAccess dataAccess) {
        castTo(t);
        final ShapeLocation location = (ShapeLocation) t;
        dataAccess.getLong("id").ifPresent(l -> location.id = l);
        dataAccess.getInt("es").ifPresent(num -> location.es = num);
        dataAccess.getString("sync").ifPresent(str -> location.sync = str);
        dataAccess.getUuid("syncId").ifPresent(uuid -> location.syncId = uuid);
        dataAccess.getLong("syncTaskId").ifPresent(l -> location.syncTaskId = l);
        dataAccess.getBoolean("enabled").ifPresent(bool -> location.enabled = bool);
        dataAccess.getBoolean("deleted").ifPresent(bool -> location.deleted = bool);
        dataAccess.getBoolean("shared").ifPresent(bool -> location.shared = bool);
        dataAccess.getUuid("assignTo").ifPresent(uuid -> location.assignTo = uuid);
        dataAccess.getString("assignToPath").ifPresent(str -> location.assignToPath = str);
        dataAccess.getString("assignToLabel").ifPresent(str -> location.assignToLabel = str);
        dataAccess.getString("signatory").ifPresent(str -> location.signatory = str);
        dataAccess.getUuid("signature").ifPresent(uuid -> location.signature = uuid);
        dataAccess.getTimestamp("timestamp").ifPresent(timestamp -> location.timestamp = timestamp);
        dataAccess.getUuid("token").ifPresent(uuid -> location.setId(uuid));
        dataAccess.getDouble("altitude").ifPresent(d -> location.setAltitude(d));
        dataAccess.getFloat("accuracy").ifPresent(f -> location.setAccuracy(f));
        dataAccess.getString("mode").ifPresent(str -> location.setProvider(str));
        dataAccess.getFloat("speed").ifPresent(f -> location.setSpeed(f));
        dataAccess.getFloat("bearing").ifPresent(f -> location.setBearing(f));
        // meters is read as a float into the interval and milliseconds as an int into the sample
        // index, matching getInterval and getSampleIndex in writeValue.
        dataAccess.getFloat("meters").ifPresent(f -> location.setInterval(f));
        dataAccess.getInt("milliseconds").ifPresent(num -> location.setSampleIndex(num));
        // The column is created as POINT, which is why the geometry can be cast to a JTS Point.
        // Any other geometry type would fail the cast.
        dataAccess.getStatus("theGeom").ifPresent(geometry -> location.geometry = (Point) geometry);
        // comments is stored in the entity's extra field, not in a field named comments.
        dataAccess.getString("comments").ifPresent(str -> location.extra = str);
        return t;
    }

    @Override
    public int version() {
        return 1;
    }

    @Override
    public void createTables(EntityStore<?> store) {
        store.executeSql(new String[]{
                "CREATE TABLE shape_location(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,shared BOOLEAN,assign_to VARCHAR(36),assign_to_path VARCHAR(64),assign_to_label TEXT,signatory VARCHAR(64),signature VARCHAR(36),timestamp DATETIME NOT NULL,token VARCHAR(36) NOT NULL,altitude DOUBLE,accuracy FLOAT,mode VARCHAR(16),speed FLOAT,bearing FLOAT,meters FLOAT NOT NULL,milliseconds INTEGER NOT NULL,comments TEXT);", "SELECT AddGeometryColumn('shape_location', 'the_geom',  -1, 'POINT', 'XYZ', 0);", "SELECT CreateSpatialIndex('shape_location', 'the_geom');",
                "CREATE INDEX IF NOT EXISTS idx_patrol_location_timestamp ON shape_location(timestamp);"});
    }

    @Override
    public String getAuthority() {
        return "syncId";
    }

    @Override
    public String getSchemaName() {
        return "shape_location";
    }

    @Override
    public String id() {
        return "id";
    }

    @Override
    public String name() {
        // name() and path() return the same value as the @MenuButtonInfo name.
        return "shapeLocations";
    }

    @Override
    public String path() {
        return "shapeLocations";
    }

    @Override
    public <T> Class<T> type() {
        // Unchecked cast to the caller's T; callers get ShapeLocation.class whatever T they ask
        // for.
        return (Class<T>) ShapeLocation.class;
    }
}
