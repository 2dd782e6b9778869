/*
 * Maps ShapePolygon objects to the shape_polygon table, which includes a geometry column.
 * readValue and writeValue use the same property keys as the base sync fields, plus geometry,
 * style, label, comments and a list of linked media ids. createTables builds the plain table
 * first, then adds the polygon geometry column and its spatial index, and finally the label index.
 * The constructor's aliasMap, descriptionMap and labelMap tie those keys to columns and to the
 * linked "shapeMedias" entity.
 */
package com.eldatec.aars.gis;

import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.MenuButtonInfo;
import org.locationtech.jts.geom.Polygon;

@MenuButtonInfo(api = EntitySchema.class, name = "shapePolygons")
public class ShapePolygonTable extends GisEntityBase2  {
    @Override
    public <T> T readValue(T r, DataAccess ct) {
        castTo(r);
        ShapePolygon spg = (ShapePolygon) r;
        ct.getLong("id").ifPresent(id -> spg.id = id);
        ct.getInt("es").ifPresent(es -> spg.es = es);
        ct.getString("sync").ifPresent(sync -> spg.sync = sync);
        ct.getUuid("syncId").ifPresent(syncId -> spg.syncId = syncId);
        ct.getLong("syncTaskId").ifPresent(syncTaskId -> spg.syncTaskId = syncTaskId);
        ct.getBoolean("enabled").ifPresent(enabled -> spg.enabled = enabled);
        ct.getBoolean("deleted").ifPresent(deleted -> spg.deleted = deleted);
        ct.getBoolean("shared").ifPresent(shared -> spg.shared = shared);
        ct.getUuid("assignTo").ifPresent(assignTo -> spg.assignTo = assignTo);
        ct.getString("assignToPath").ifPresent(assignToPath -> spg.assignToPath = assignToPath);
        ct.getString("assignToLabel").ifPresent(assignToLabel -> spg.assignToLabel = assignToLabel);
        ct.getString("signatory").ifPresent(signatory -> spg.signatory = signatory);
        ct.getUuid("signature").ifPresent(signature -> spg.signature = signature);
        ct.getTimestamp("timestamp").ifPresent(timestamp -> spg.timestamp = timestamp);
        // The geometry is cast to Polygon. If a stored geometry of any other type is read here, it
        // throws ClassCastException.
        ct.getStatus("theGeom").ifPresent(geometry -> spg.geometry = (Polygon) geometry);
        ct.getInt("styleStrokeType").ifPresent(strokeWidth->spg.setStrokeWidth(strokeWidth));
        ct.getInt("styleStrokeWidth").ifPresent(lineWidth->spg.setLineWidth(lineWidth));
        ct.getString("styleStrokeColor").ifPresent(lineColor->spg.setLineColor(lineColor));
        ct.getString("styleFillColor").ifPresent(fillColor->spg.setFillColor(fillColor));
        ct.getString("label").ifPresent(label->spg.setLabel(label));
        ct.getString("comments").ifPresent(comments->spg.comments = comments);
        // The "medium" column holds a list of UUIDs that becomes the polygon's selected media ids.
        ct.getUuidList("medium").ifPresent(selectedIds -> spg.setSelectedIds(selectedIds));
        return r;
    }

    @Override
    public <T> ContentValuesSink writeValue(T r, ContentValuesSink sink) {
        castTo(r);
        ShapePolygon spg = (ShapePolygon) r;
        sink.put("id", spg.id);
        sink.put("es", spg.es);
        sink.put("sync", spg.sync);
        sink.put("syncId", spg.syncId);
        sink.put("syncTaskId", spg.syncTaskId);
        sink.put("enabled", spg.enabled);
        sink.put("deleted", spg.deleted);
        sink.put("shared", spg.shared);
        sink.put("assignTo", spg.assignTo);
        sink.put("assignToPath", spg.assignToPath);
        sink.put("assignToLabel", spg.assignToLabel);
        sink.put("signatory", spg.signatory);
        sink.put("signature", spg.signature);
        sink.put("timestamp", spg.timestamp);
        // "theGeom" maps to the_geom, which is not in the CREATE TABLE statement. It exists only
        // after the AddGeometryColumn call in createTables.
        sink.put("theGeom", spg.geometry);
        sink.put("styleStrokeType", spg.getStrokeWidth());
        sink.put("styleStrokeWidth", spg.getLineWidth());

        sink.put("styleStrokeColor", spg.getLineColor());
        sink.put("styleFillColor", spg.getFillColor());
        sink.put("label", spg.featureLabel);
        sink.put("comments", spg.comments);
        // This put takes an extra argument, "shapeMedias", which names the entity that the id list
        // refers to. It matches the labelMap entry set in the constructor.
        sink.put("medium", "shapeMedias", spg.getSelectedIds());
        return sink;
    }

    @Override
    public void createTables(EntityStore<?> store) {
        // The order matters. AddGeometryColumn needs the table to exist already, and
        // CreateSpatialIndex needs the the_geom column that AddGeometryColumn adds. The geometry
        // is declared as POLYGON with XYZ coordinates, so each vertex carries a Z value.
        store.executeSql(new String[]{"CREATE TABLE shape_polygon(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,shared BOOLEAN,assign_to VARCHAR(36),assign_to_path VARCHAR(64),assign_to_label TEXT,signatory VARCHAR(64),signature VARCHAR(36),timestamp DATETIME NOT NULL,style_stroke_type INTEGER,style_stroke_width INTEGER,style_stroke_color VARCHAR(10),style_fill_color VARCHAR(10),label VARCHAR(32) NOT NULL,comments TEXT,medium TEXT);",
                "SELECT AddGeometryColumn('shape_polygon', 'the_geom',  -1, 'POLYGON', 'XYZ', 0);",
                "SELECT CreateSpatialIndex('shape_polygon', 'the_geom');",
                "CREATE INDEX IF NOT EXISTS idx_shape_polygon_label ON shape_polygon(label);"});
    }

    @Override
    public String id() {
        return "id";
    }

    @Override
    public String path() {
        return "shapePolygons";
    }

    @Override
    public String name() {
        return "shapePolygons";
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
    public String getSchemaName() {
        // Must match the table name used in every statement in createTables.
        return "shape_polygon";
    }

    @Override
    public <T> Class<T> type() {
        return (Class<T>) ShapePolygon.class;
    }
    /**
     * aliasMap maps "syncId" to "uuid" and "theGeom" to "the_geom", and the style keys to their
     * snake_case columns.
     */
    public ShapePolygonTable() {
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
        aliasMap.put("styleStrokeType", "style_stroke_type");
        aliasMap.put("styleStrokeWidth", "style_stroke_width");
        aliasMap.put("styleStrokeColor", "style_stroke_color");
        aliasMap.put("styleFillColor", "style_fill_color");
        aliasMap.put("label", "label");
        aliasMap.put("comments", "comments");
        aliasMap.put("medium", "medium");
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
        descriptionMap.put("styleStrokeType", "styleStrokeType");
        descriptionMap.put("styleStrokeWidth", "styleStrokeWidth");
        descriptionMap.put("styleStrokeColor", "styleStrokeColor");
        descriptionMap.put("styleFillColor", "styleFillColor");
        descriptionMap.put("label", "label");
        descriptionMap.put("comments", "comments");
        descriptionMap.put("medium", "medium");
        // Only "medium" has a labelMap entry. It names the entity that the stored ids belong to.
        labelMap.put("medium", "shapeMedias");
    }
}
