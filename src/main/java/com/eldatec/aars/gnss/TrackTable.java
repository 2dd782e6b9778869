/*
 * Describes how track records are stored. The constructor maps each record property to a column
 * name and a description key, and createTables builds the spatial track table. readValue and
 * writeValue copy fields between a TrackRecord and a row keyed by property name. syncId is the
 * authority key and id is the row id.
 */
package com.eldatec.aars.gnss;

import org.locationtech.jts.geom.LineString;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.EntitySchema;

@MenuButtonInfo(api = EntitySchema.class,name="tracks")
public class TrackTable  extends BaseTracker {
    public TrackTable() {
        // Pairs property names with SQL column names. Most are identical, but syncId is stored in
        // uuid, elapsedRealtimeNanos in nanos and theGeom in the_geom.
        aliasMap.put("id", "id");
        aliasMap.put("es", "es");
        aliasMap.put("syncId", "uuid");
        aliasMap.put("timestamp", "timestamp");
        aliasMap.put("elapsedRealtimeNanos", "nanos");
        aliasMap.put("label", "label");
        aliasMap.put("comments", "comments");
        aliasMap.put("durations", "durations");
        aliasMap.put("theGeom", "the_geom");

        // Uses the same property names; syncId is described as id, and id itself has no entry
        // here.
        descriptionMap.put("es", "es");
        descriptionMap.put("syncId", "id");
        descriptionMap.put("timestamp", "timestamp");
        descriptionMap.put("elapsedRealtimeNanos", "elapsedRealtimeNanos");
        descriptionMap.put("label", "label");
        descriptionMap.put("comments", "comments");
        descriptionMap.put("durations", "durations");
        descriptionMap.put("theGeom", "theGeom");
    }

    @Override
    public String getAuthority() {
        // syncId, stored in the unique uuid column, identifies a track.
        return "syncId";
    }

    @Override
    public String getSchemaName() {
        return "track";
    }
    @Override
    public String name() {
        return "tracks";
    }

    @Override
    public String path() {
        return "tracks";
    }


    @Override
    public String id() {
        return "id";
    }

    @Override
    public int version() {
        return 1;
    }

    @Override
    public void createTables(EntityStore<?> entityStore) {
        // The statements run in order: the geometry column can only be added once the table
        // exists, and the spatial index needs that column. The SpatiaLite column has SRID -1, type
        // LINESTRING and XYZ dimensions, and the final 0 leaves it nullable.
        entityStore.executeSql(new String[]{
                "CREATE TABLE track(id INTEGER PRIMARY KEY,es INTEGER,uuid VARCHAR(36) UNIQUE NOT NULL,timestamp DATETIME NOT NULL,nanos INTEGER NOT NULL,label VARCHAR(64) NOT NULL,comments TEXT,durations INTEGER);",
                "SELECT AddGeometryColumn('track', 'the_geom',  -1, 'LINESTRING', 'XYZ', 0);",
                "SELECT CreateSpatialIndex('track', 'the_geom');",
                "CREATE INDEX IF NOT EXISTS idx_track_label ON track(label);",
                "CREATE INDEX IF NOT EXISTS idx_track_timestamp ON track(timestamp);"});
    }

    @Override
    public <T> Class<T> type() {
        // Unchecked cast: the caller chooses T, and only TrackRecord is produced here.
        return (Class<T>) TrackRecord.class;
    }

    @Override
    public <T> T readValue(T t, DataAccess row) {
        castTo(t);
        var trackRecord = (TrackRecord) t;
        // Each column is copied only when the row has a value for it, so an absent column leaves
        // the record's existing value.
        row.getLong("id").ifPresent((l) -> trackRecord.id = l);
        row.getInt("es").ifPresent((l) -> trackRecord.es = l);
        row.getUuid("syncId").ifPresent((uuid) -> trackRecord.uuid = uuid);
        row.getTimestamp("timestamp").ifPresent((v) -> trackRecord.setTimestamp(v));
        // The nanos value goes to setDurationMs and the durations value goes to setGroupId.
        // writeValue writes durationMs and getGroupId back under the same keys.
        row.getLong("elapsedRealtimeNanos").ifPresent((l) -> trackRecord.setDurationMs(l));
        row.getString("label").ifPresent((v) -> trackRecord.setName(v));
        row.getString("comments").ifPresent((v) -> trackRecord.remark = v);
        row.getLong("durations").ifPresent((l) -> trackRecord.setGroupId(l));
        // The geometry is cast to LineString, matching the LINESTRING column type.
        row.getStatus("theGeom").ifPresent((v) -> trackRecord.extra = (LineString) v);
        return t;
    }

    @Override
    public <T> ContentValuesSink writeValue(T t, ContentValuesSink row) {
        castTo(t);
        var g = (TrackRecord) t;
        // Keys are the property names, as in readValue, not the column names.
        row.put("id", g.id);
        row.put("es", g.es);
        row.put("syncId", g.uuid);
        row.put("timestamp", g.timestamp);
        row.put("elapsedRealtimeNanos", g.durationMs);
        row.put("label", g.name);
        row.put("comments", g.remark);
        row.put("durations", g.getGroupId());
        row.put("theGeom", g.extra);
        return row;
    }
}
