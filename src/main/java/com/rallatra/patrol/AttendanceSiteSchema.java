/*
 * Describes how AttendanceSite entities are stored in the local attendance_site table and
 * converted to and from generic property records. The constructor fills three inherited maps keyed
 * by property name. aliasMap gives each property's column (syncId is stored in uuid, theGeom in
 * the_geom), descriptionMap gives a second name for most properties, and labelMap tags the times
 * references with attendanceTimes. createTables builds the table. readValue copies the properties
 * the input holds into an existing entity, and writeValue puts every property into a
 * ContentValuesSink. Both use the same property keys as aliasMap.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.RemoteEntity;
import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.MenuButtonInfo;
import org.locationtech.jts.geom.Point;

@MenuButtonInfo(api = EntitySchema.class, name = "attendanceSites")
public class AttendanceSiteSchema extends PatrolEntityBase2 {
    public AttendanceSiteSchema() {
        // Every value here matches a column name in createTables, including the_geom, which is
        // added there by AddGeometryColumn rather than by CREATE TABLE.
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
        aliasMap.put("label", "label");
        aliasMap.put("theGeom", "the_geom");
        aliasMap.put("buffer", "buffer");
        aliasMap.put("comments", "comments");
        aliasMap.put("times", "times");

        // No id entry is added, while syncId takes the name id here and sync takes
        // lastModifiedDate, so id names a different property in this map than in aliasMap.
        descriptionMap.put("es", "es");
        descriptionMap.put("sync", "lastModifiedDate");
        descriptionMap.put("syncId", "id");
        descriptionMap.put("enabled", "enabled");
        descriptionMap.put("deleted", "deleted");
        descriptionMap.put("shared", "shared");
        descriptionMap.put("assignTo", "assignTo");
        descriptionMap.put("assignToPath", "assignToPath");
        descriptionMap.put("assignToLabel", "assignToLabel");
        descriptionMap.put("label", "label");
        descriptionMap.put("theGeom", "theGeom");
        descriptionMap.put("buffer", "buffer");
        descriptionMap.put("comments", "comments");
        descriptionMap.put("times", "times");

        // The same attendanceTimes tag is passed with the times references in writeValue.
        labelMap.put("times", "attendanceTimes");
    }

    @Override
    public String name() {
        return "attendanceSites";
    }

    @Override
    public String path() {
        return "attendanceSites";
    }

    @Override
    public String getSchemaName() {
        return "attendance_site";
    }

    @Override
    public <T> Class<T> type() {
        // Unchecked cast: the caller's T decides the returned type, and a mismatch only surfaces
        // as a ClassCastException where the class is used.
        return (Class<T>) AttendanceSite.class;
    }

    @Override
    public String id() {
        return "id";
    }

    @Override
    public String getAuthority() {
        // syncId is the property kept in the uuid column, the one column declared UNIQUE NOT NULL.
        return "syncId";
    }

    @Override
    public int version() {
        return 1;
    }

    @Override
    public void createTables(EntityStore<?> em) {
        // The statements run in this order because AddGeometryColumn needs the table to exist and
        // CreateSpatialIndex needs the_geom to exist; the geometry is a 3D POINT with SRID -1.
        // enabled, deleted, uuid and label are NOT NULL, so an entity with a null syncId or label
        // cannot be inserted.
        em.executeSql(new String[]{"CREATE TABLE attendance_site(id INTEGER PRIMARY KEY," +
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
                "buffer DOUBLE," +
                "comments TEXT," +
                "times TEXT);",
                "SELECT AddGeometryColumn('attendance_site', 'the_geom',  -1, 'POINT', 'XYZ', 0);",
                "SELECT CreateSpatialIndex('attendance_site', 'the_geom');",
                "CREATE INDEX IF NOT EXISTS idx_attendance_site_label ON attendance_site(label);"});
    }

    @Override
    public <T> T readValue(T value, DataAccess input) {
        // castTo runs before the cast.
        castTo(value);
        AttendanceSite attendanceSite = (AttendanceSite) value;
        // Each property is copied only when the input holds it, so absent properties leave the
        // entity's current field values in place.
        input.getLong("id").ifPresent(v -> attendanceSite.id = v);
        input.getInt("es").ifPresent(v -> attendanceSite.es = v);
        input.getString("sync").ifPresent(v -> attendanceSite.sync = v);
        input.getUuid("syncId").ifPresent(v -> attendanceSite.syncId = v);
        input.getLong("syncTaskId").ifPresent(v -> attendanceSite.syncTaskId = v);
        input.getBoolean("enabled").ifPresent(v -> attendanceSite.enabled = v);
        input.getBoolean("deleted").ifPresent(v -> attendanceSite.deleted = v);
        input.getBoolean("shared").ifPresent(v -> attendanceSite.shared = v);
        // Field access is bound at compile time to the static type, so the cast makes this assign
        // the assignTo field as declared on RemoteEntity.
        input.getUuid("assignTo").ifPresent(v -> ((RemoteEntity) attendanceSite).assignTo = v);
        input.getString("assignToPath").ifPresent(v -> attendanceSite.assignToPath = v);
        input.getString("assignToLabel").ifPresent(v -> attendanceSite.assignToLabel = v);
        // The label column is read through setLabel and written from label.
        input.getString("label").ifPresent(v -> attendanceSite.setLabel(v));
        // A geometry that is not a JTS Point throws ClassCastException here.
        input.getGeometry("theGeom").ifPresent(v -> attendanceSite.theGeom = (Point) v);
        // buffer goes through setBuffer here and getBuffer in writeValue, while the comments
        // property is kept in the note field.
        input.getDouble("buffer").ifPresent(v -> attendanceSite.setBuffer(v));
        input.getString("comments").ifPresent(v -> attendanceSite.note = v);
        input.getReferences("times").ifPresent(v -> attendanceSite.setTimes(v));
        return value;
    }

    @Override
    public <T> ContentValuesSink writeValue(T value, ContentValuesSink output) {
        castTo(value);
        AttendanceSite attendanceSite = (AttendanceSite) value;
        // Unlike readValue, every property is passed to the sink, whether or not it is set.
        output.put("id", attendanceSite.id);
        output.put("es", attendanceSite.es);
        output.put("sync", attendanceSite.sync);
        output.put("syncId", attendanceSite.syncId);
        output.put("syncTaskId", attendanceSite.syncTaskId);
        output.put("enabled", attendanceSite.enabled);
        output.put("deleted", attendanceSite.deleted);
        output.put("shared", attendanceSite.shared);
        output.put("assignTo", ((RemoteEntity) attendanceSite).assignTo);
        output.put("assignToPath", attendanceSite.assignToPath);
        output.put("assignToLabel", attendanceSite.assignToLabel);
        output.put("label", attendanceSite.label);
        output.put("theGeom", attendanceSite.theGeom);
        output.put("buffer", attendanceSite.getBuffer());
        output.put("comments", attendanceSite.note);
        output.put("times", "attendanceTimes", attendanceSite.getTimes());
        return output;
    }
}
