/*
 * Defines the track_point table for TrackPoint entities and converts between entity fields and
 * stored values. The constructor maps property names to column names, and createTables builds the
 * table with a spatial geometry column and indexes. readValue and writeValue copy each field in or
 * out by property name.
 */
package com.eldatec.aars.gnss;

import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.MenuButtonInfo;
import org.locationtech.jts.geom.Point;

@MenuButtonInfo(api = EntitySchema.class, name = "trackPoints")
public class TrackPointTable extends BaseTracker {

    /**
     * Only two property names differ from their columns: elapsedRealtimeNanos is stored as nanos
     * and theGeom as the_geom. id gets an alias but no label.
     */
    public TrackPointTable() {
        aliasMap.put("id", "id");
        aliasMap.put("es", "es");
        aliasMap.put("track", "track");
        aliasMap.put("elapsedRealtimeNanos", "nanos");
        aliasMap.put("timestamp", "timestamp");
        aliasMap.put("theGeom", "the_geom");
        aliasMap.put("altitude", "altitude");
        aliasMap.put("accuracy", "accuracy");
        aliasMap.put("mode", "mode");
        aliasMap.put("speed", "speed");
        aliasMap.put("bearing", "bearing");

        labelMap.put("es", "es");
        labelMap.put("track", "track");
        labelMap.put("elapsedRealtimeNanos", "elapsedRealtimeNanos");
        labelMap.put("timestamp", "timestamp");
        labelMap.put("theGeom", "theGeom");
        labelMap.put("altitude", "altitude");
        labelMap.put("accuracy", "accuracy");
        labelMap.put("mode", "mode");
        labelMap.put("speed", "speed");
        labelMap.put("bearing", "bearing");
    }

    @Override
    public String getAuthority() {
        return null;
    }

    @Override
    public String getSchemaName() {
        return "track_point";
    }

    @Override
    public int version() {
        return 1;
    }

    @Override
    public void createTables(EntityStore<?> store) {
        // Statements run in order: the table must exist before the SpatiaLite AddGeometryColumn
        // call adds the_geom as a 3D XYZ point with SRID -1, and the column must exist before
        // CreateSpatialIndex. The timestamp index matches the timestamp range queries used by the
        // track layer and replay, and the (track, nanos) index groups points by track and device
        // uptime.
        store.executeSql(new String[]{
                "CREATE TABLE track_point(" +
                        "id INTEGER PRIMARY KEY," +
                        "es INTEGER," +
                        "track VARCHAR(36) NOT NULL," +
                        "nanos INTEGER NOT NULL," +
                        "timestamp DATETIME NOT NULL," +
                        "altitude DOUBLE," +
                        "accuracy FLOAT," +
                        "mode VARCHAR(16)," +
                        "speed FLOAT," +
                        "bearing FLOAT" +
                        ");",
                "SELECT AddGeometryColumn('track_point', 'the_geom',  -1, 'POINT', 'XYZ', 0);",
                "SELECT CreateSpatialIndex('track_point', 'the_geom');",
                "CREATE INDEX IF NOT EXISTS idx_track_point_timestamp ON track_point(timestamp);",
                "CREATE INDEX IF NOT EXISTS idx_track_point_nanos ON track_point(track,nanos);"
        });
    }

    @Override
    public <T> Class<T> type() {
        // Unchecked cast: the returned class is always TrackPoint, whatever T the caller names.
        return (Class<T>) TrackPoint.class;
    }

    @Override
    public String id() {
        return "id";
    }

    @Override
    public String name() {
        return "trackPoints";
    }

    @Override
    public String path() {
        return "trackPoints";
    }

    /**
     * A field is set only when the DataAccess reports its value present, so an absent value leaves
     * the entity's current one, null for a fresh object. id and es are assigned directly because
     * this class has no setters for them.
     */
    @Override
    public <T> T readValue(T entity, DataAccess dataAccess) {
        this.castTo(entity);

        TrackPoint trackPoint = (TrackPoint) entity;

        dataAccess.getLong("id").ifPresent((id) -> {
            trackPoint.id = id;
        });
        dataAccess.getInt("es").ifPresent((es) -> {
            trackPoint.es = es;
        });
        dataAccess.getUuid("track").ifPresent(trackPoint::setTrack);
        dataAccess.getLong("elapsedRealtimeNanos").ifPresent(trackPoint::setElapsedRealtimeNanos);
        dataAccess.getTimestamp("timestamp").ifPresent(trackPoint::setTimestamp);

        // The geometry arrives through getStatus and is cast to Point, so any other geometry type
        // throws ClassCastException here.
        dataAccess.getStatus("theGeom").ifPresent(st -> {
            trackPoint.geom = (Point) st;
        });
        dataAccess.getDouble("altitude").ifPresent(trackPoint::setAltitude);
        dataAccess.getFloat("accuracy").ifPresent(trackPoint::setAccuracy);
        dataAccess.getString("mode").ifPresent(trackPoint::setMode);
        dataAccess.getFloat("speed").ifPresent(trackPoint::setSpeed);
        dataAccess.getFloat("bearing").ifPresent(trackPoint::setBearing);

        return entity;
    }

    @Override
    public <T> ContentValuesSink writeValue(T entity, ContentValuesSink writeAccess) {
        // Every field is passed to the sink, null ones included, under the same property names
        // that readValue reads back.
        this.castTo(entity);

        TrackPoint trackPoint = (TrackPoint) entity;

        writeAccess.put("id", trackPoint.id);
        writeAccess.put("es", trackPoint.es);
        writeAccess.put("track", trackPoint.track);
        writeAccess.put("elapsedRealtimeNanos", trackPoint.elapsedRealtimeNanos);
        writeAccess.put("timestamp", trackPoint.timestamp);
        writeAccess.put("theGeom", trackPoint.geom);
        writeAccess.put("altitude", trackPoint.altitude);
        writeAccess.put("accuracy", trackPoint.accuracy);
        writeAccess.put("mode", trackPoint.mode);
        writeAccess.put("speed", trackPoint.speed);
        writeAccess.put("bearing", trackPoint.bearing);

        return writeAccess;
    }
}
