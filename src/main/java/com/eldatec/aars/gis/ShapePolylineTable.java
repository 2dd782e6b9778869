/*
 * Maps ShapePolylineEntity to the shape_polyline table, a SpatiaLite table with a LINESTRING
 * geometry column. The constructor records property-to-column names, a second name for each
 * property and the linked table for the medium property. createTables builds the table, the
 * geometry column and the indexes. writeValue and readValue move an entity's fields to and from
 * the store by property name. Several entity members are stored under other names: geometry as
 * theGeom, folder as label, description as comments and the attachment ids as medium.
 */
package com.eldatec.aars.gis;

import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.EntitySchema;
import org.locationtech.jts.geom.LineString;
import com.apps.lifecycle.MenuButtonInfo;

@MenuButtonInfo(name = "shapePolylines", api = EntitySchema.class)
public class ShapePolylineTable extends GisEntityBase2 {
    /**
     * syncId lives in the uuid column and theGeom in the_geom, which createTables adds apart from
     * the CREATE TABLE column list.
     */
    public ShapePolylineTable() {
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
        this.aliasMap.put("theGeom", "the_geom");
        this.aliasMap.put("styleStrokeType", "style_stroke_type");
        this.aliasMap.put("styleStrokeWidth", "style_stroke_width");
        this.aliasMap.put("styleStrokeColor", "style_stroke_color");
        this.aliasMap.put("styleFillColor", "style_fill_color");
        this.aliasMap.put("label", "label");
        this.aliasMap.put("comments", "comments");
        this.aliasMap.put("medium", "medium");
        // descriptionMap has no entry for id, renames sync to lastModifiedDate and syncId to id,
        // and keeps every other property's name.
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
        this.descriptionMap.put("theGeom", "theGeom");
        this.descriptionMap.put("styleStrokeType", "styleStrokeType");
        this.descriptionMap.put("styleStrokeWidth", "styleStrokeWidth");
        this.descriptionMap.put("styleStrokeColor", "styleStrokeColor");
        this.descriptionMap.put("styleFillColor", "styleFillColor");
        this.descriptionMap.put("label", "label");
        this.descriptionMap.put("comments", "comments");
        this.descriptionMap.put("medium", "medium");
        // medium is the only property with a linked entry, naming shapeMedias, the same name
        // writeValue passes along with the attachment ids.
        this.labelMap.put("medium", "shapeMedias");
    }

    /**
     * Runs four statements in order. First comes the plain table. SpatiaLite's AddGeometryColumn
     * then adds the_geom as an XYZ LINESTRING with SRID -1 and no NOT NULL constraint. Next comes
     * a spatial index on that column, and last the label index. Each step needs the one before it:
     * the geometry column needs the table, and the spatial index needs the column. The CREATE
     * TABLE has no IF NOT EXISTS, so rerunning it on an existing database fails.
     */
    @Override
    public void createTables(EntityStore<?> entityStore) {
        entityStore.executeSql(new String[]{"CREATE TABLE shape_polyline(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,shared BOOLEAN,assign_to VARCHAR(36),assign_to_path VARCHAR(64),assign_to_label TEXT,signatory VARCHAR(64),signature VARCHAR(36),timestamp DATETIME NOT NULL,style_stroke_type INTEGER,style_stroke_width INTEGER,style_stroke_color VARCHAR(10),style_fill_color VARCHAR(10),label VARCHAR(32) NOT NULL,comments TEXT,medium TEXT);", "SELECT AddGeometryColumn('shape_polyline', 'the_geom',  -1, 'LINESTRING', 'XYZ', 0);", "SELECT CreateSpatialIndex('shape_polyline', 'the_geom');", "CREATE INDEX IF NOT EXISTS idx_shape_polyline_label ON shape_polyline(label);"});
    }

    @Override
    public int version() {
        return 1;
    }

    /**
     * Unchecked cast: whatever T the caller names, the returned class is always
     * ShapePolylineEntity.
     */
    @Override
    public <T> Class<T> type() {
        return (Class<T>) ShapePolylineEntity.class;
    }

    /**
     * path() and name() both return shapePolylines, the same string ShapePolylineSync passes when
     * it logs loaded records.
     */
    @Override
    public String path() {
        return "shapePolylines";
    }

    @Override
    public String name() {
        return "shapePolylines";
    }

    @Override
    public String id() {
        return "id";
    }

    /**
     * Returns the SQL table name used in createTables, which differs from the property-style name
     * returned by path() and name().
     */
    @Override
    public String getSchemaName() {
        return "shape_polyline";
    }

    /**
     * Names the property whose value fills the UNIQUE NOT NULL uuid column.
     */
    public String getSyncIdField() {
        return "syncId";
    }

    /**
     * Every property is put under its property name, nulls included. If a null folder reaches the
     * database, the NOT NULL label column rejects the row. The same holds for uuid through syncId,
     * and for enabled, deleted and timestamp.
     */
    @Override
    public <T> ContentValuesSink writeValue(T t, ContentValuesSink contentValuesSink) {
        castTo(t);
        ShapePolylineEntity shapePolylineEntity = (ShapePolylineEntity) t;
        contentValuesSink.put("id", shapePolylineEntity.id);
        contentValuesSink.put("es", shapePolylineEntity.es);
        contentValuesSink.put("sync", shapePolylineEntity.sync);
        contentValuesSink.put("syncId", shapePolylineEntity.syncId);
        contentValuesSink.put("syncTaskId", shapePolylineEntity.syncTaskId);
        contentValuesSink.put("enabled", shapePolylineEntity.enabled);
        contentValuesSink.put("deleted", shapePolylineEntity.deleted);
        contentValuesSink.put("shared", shapePolylineEntity.shared);
        contentValuesSink.put("assignTo", shapePolylineEntity.assignTo);
        contentValuesSink.put("assignToPath", shapePolylineEntity.assignToPath);
        contentValuesSink.put("assignToLabel", shapePolylineEntity.assignToLabel);
        contentValuesSink.put("signatory", shapePolylineEntity.signatory);
        contentValuesSink.put("signature", shapePolylineEntity.signature);
        contentValuesSink.put("timestamp", shapePolylineEntity.timestamp);
        contentValuesSink.put("theGeom", shapePolylineEntity.geometry);
        contentValuesSink.put("styleStrokeType", shapePolylineEntity.getLineStyle());
        contentValuesSink.put("styleStrokeWidth", shapePolylineEntity.getLineWidth());
        contentValuesSink.put("styleStrokeColor", shapePolylineEntity.getLineColor());
        contentValuesSink.put("styleFillColor", shapePolylineEntity.getFillColor());
        contentValuesSink.put("label", shapePolylineEntity.folder);
        contentValuesSink.put("comments", shapePolylineEntity.description);
        // This three-argument put carries the linked table name with the attachment ids, matching
        // the shapeMedias entry in labelMap.
        contentValuesSink.put("medium", "shapeMedias", shapePolylineEntity.getAttachmentIds());
        return contentValuesSink;
    }

    /**
     * Only values present in the row are assigned, so absent columns keep the entity's prior
     * values.
     */
    @Override
    public <T> T readValue(T t, DataAccess dataAccess) {
        castTo(t);
        final ShapePolylineEntity shapePolylineEntity = (ShapePolylineEntity) t;
        dataAccess.getLong("id").ifPresent(id -> shapePolylineEntity.id = id);
        dataAccess.getInt("es").ifPresent(es -> shapePolylineEntity.es = es);
        dataAccess.getString("sync").ifPresent(sync -> shapePolylineEntity.sync = sync);
        dataAccess.getUuid("syncId").ifPresent(syncId -> shapePolylineEntity.syncId = syncId);
        dataAccess.getLong("syncTaskId").ifPresent(syncTaskId -> shapePolylineEntity.syncTaskId = syncTaskId);
        dataAccess.getBoolean("enabled").ifPresent(enabled -> shapePolylineEntity.enabled = enabled);
        dataAccess.getBoolean("deleted").ifPresent(deleted -> shapePolylineEntity.deleted = deleted);
        dataAccess.getBoolean("shared").ifPresent(shared -> shapePolylineEntity.shared = shared);
        dataAccess.getUuid("assignTo").ifPresent(assignTo -> shapePolylineEntity.assignTo = assignTo);
        dataAccess.getString("assignToPath").ifPresent(assignToPath -> shapePolylineEntity.assignToPath = assignToPath);
        dataAccess.getString("assignToLabel").ifPresent(assignToLabel -> shapePolylineEntity.assignToLabel = assignToLabel);
        dataAccess.getString("signatory").ifPresent(signatory -> shapePolylineEntity.signatory = signatory);
        dataAccess.getUuid("signature").ifPresent(signature -> shapePolylineEntity.signature = signature);
        dataAccess.getTimestamp("timestamp").ifPresent(timestamp -> shapePolylineEntity.timestamp = timestamp);
        // Geometry is read through getStatus and cast to LineString, so a stored geometry of
        // another type throws ClassCastException here.
        dataAccess.getStatus("theGeom").ifPresent(geometry -> shapePolylineEntity.geometry = (LineString) geometry);
        dataAccess.getInt("styleStrokeType").ifPresent(lineStyle -> shapePolylineEntity.setLineStyle(lineStyle));
        dataAccess.getInt("styleStrokeWidth").ifPresent(lineWidth -> shapePolylineEntity.setLineWidth(lineWidth));
        dataAccess.getString("styleStrokeColor").ifPresent(lineColor -> shapePolylineEntity.setLineColor(lineColor));
        dataAccess.getString("styleFillColor").ifPresent(fillColor -> shapePolylineEntity.setFillColor(fillColor));
        // label comes back into the entity through setFolder, mirroring writeValue, which reads
        // folder.
        dataAccess.getString("label").ifPresent(folder -> shapePolylineEntity.setFolder(folder));
        dataAccess.getString("comments").ifPresent(description -> shapePolylineEntity.description = description);
        dataAccess.getUuidList("medium").ifPresent(attachmentIds -> shapePolylineEntity.setAttachmentIds(attachmentIds));
        return t;
    }
}
