/*
 * Converts ShapePoint entities to and from rows of the shape_point table, including a JTS Point
 * geometry and a list of media UUIDs. writeValue and readValue use the same property keys. The
 * constructor's aliasMap turns those keys into column names, descriptionMap gives each key a
 * second name, and labelMap ties medium to "shapeMedias". createTables creates the table, then a
 * spatial geometry column and indexes, in the order the SQL needs. A new field needs matching
 * entries in writeValue, readValue, aliasMap and the DDL.
 */
package com.eldatec.aars.gis;

import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.MenuButtonInfo;
import org.locationtech.jts.geom.Point;

@MenuButtonInfo(api = EntitySchema.class, name = "shapePoints")
public class ShapePointTable extends GisEntityBase2 {

    @Override
    public <T> ContentValuesSink writeValue(T t, ContentValuesSink si) {
        castTo(t);
        ShapePoint m = (ShapePoint) t;
        si.put("id", m.id);
        si.put("es", m.es);
        si.put("sync", m.sync);
        si.put("syncId", m.syncId);
        si.put("syncTaskId", m.syncTaskId);
        si.put("enabled", m.enabled);
        si.put("deleted", m.deleted);
        si.put("shared", m.shared);
        si.put("assignTo", m.assignTo);
        si.put("assignToPath", m.assignToPath);
        si.put("assignToLabel", m.assignToLabel);
        si.put("signatory", m.signatory);
        si.put("signature", m.signature);
        si.put("timestamp", m.timestamp);
        // theGeom is not in the CREATE TABLE column list. The column exists only once the
        // AddGeometryColumn step in createTables has run.
        si.put("theGeom", m.theGeom);
        si.put("symbolFamily", m.getSymbolFamily());
        si.put("symbolIcon", m.getSymbolIcon());
        si.put("symbolIconPath", m.getSymbolIconPath());
        si.put("symbolSize", m.getSymbolSize());
        si.put("symbolColor", m.getSymbolColor());
        si.put("accuracy", m.accuracy);
        si.put("label", m.label);
        si.put("comments", m.comments);
        si.put("locationW", m.getLocationW());
        si.put("locationH", m.getLocationH());
        // The media set is written with an extra "shapeMedias" argument, the same name the
        // constructor puts in labelMap for "medium".
        si.put("medium", "shapeMedias", m.getMedium());
        return si;
    }

    /**
     * Both maps have the same keys, except that "id" appears only in aliasMap. Renamed columns
     * include syncId to uuid and locationW/locationH to symbol_location_w/symbol_location_h.
     */
    public ShapePointTable() {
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
        this.aliasMap.put("theGeom", "theGeom");
        this.aliasMap.put("symbolFamily", "symbol_family");
        this.aliasMap.put("symbolIcon", "symbol_icon");
        this.aliasMap.put("symbolIconPath", "symbol_icon_path");
        this.aliasMap.put("symbolSize", "symbol_size");
        this.aliasMap.put("symbolColor", "symbol_color");
        this.aliasMap.put("accuracy", "accuracy");
        this.aliasMap.put("label", "label");
        this.aliasMap.put("comments", "comments");
        this.aliasMap.put("locationW", "symbol_location_w");
        this.aliasMap.put("locationH", "symbol_location_h");
        this.aliasMap.put("medium", "medium");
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
        this.descriptionMap.put("symbolFamily", "symbolFamily");
        this.descriptionMap.put("symbolIcon", "symbolIcon");
        this.descriptionMap.put("symbolIconPath", "symbolIconPath");
        this.descriptionMap.put("symbolSize", "symbolSize");
        this.descriptionMap.put("symbolColor", "symbolColor");
        this.descriptionMap.put("accuracy", "accuracy");
        this.descriptionMap.put("label", "label");
        this.descriptionMap.put("comments", "comments");
        this.descriptionMap.put("locationW", "locationW");
        this.descriptionMap.put("locationH", "locationH");
        this.descriptionMap.put("medium", "medium");
        // Only medium has a labelMap entry. It links the property to the same "shapeMedias" name
        // that writeValue passes.
        this.labelMap.put("medium", "shapeMedias");
    }

    @Override
    public <T> T readValue(T t, DataAccess as) {
        castTo(t);
        ShapePoint m = (ShapePoint) t;
        as.getLong("id").accept(x -> m.id = x);
        as.getInt("es").accept(x -> m.es = x);
        as.getString("sync").accept(x -> m.sync = x);
        as.getUuid("syncId").accept(x -> m.syncId = x);
        as.getLong("syncTaskId").accept(x -> m.syncTaskId = x);
        as.getBoolean("enabled").accept(x -> m.enabled = x);
        as.getBoolean("deleted").accept(x -> m.deleted = x);
        as.getBoolean("shared").accept(x -> m.shared = x);
        as.getUuid("assignTo").accept(x -> m.assignTo = x);
        as.getString("assignToPath").accept(x -> m.assignToPath = x);
        as.getString("assignToLabel").accept(x -> m.assignToLabel = x);
        as.getString("signatory").accept(x -> m.signatory = x);
        as.getUuid("signature").accept(x -> m.signature = x);
        as.getTimestamp("timestamp").accept(x -> m.timestamp = x);
        // The value is cast to a JTS Point. Any other geometry type stored here throws
        // ClassCastException while reading.
        as.getStatus("theGeom").accept(x -> m.theGeom = (Point) x);
        as.getString("symbolFamily").accept(x -> m.setSymbolFamily(x));
        as.getInt("symbolIcon").accept(x -> m.setSymbolIcon(x));
        as.getString("symbolIconPath").accept(x -> m.setSymbolIconPath(x));
        as.getInt("symbolSize").accept(x -> m.setSymbolSize(x));
        as.getString("symbolColor").accept(x -> m.setSymbolColor(x));
        as.getFloat("accuracy").accept(x -> m.setAccuracy(x));
        as.getString("label").accept(x -> m.setLabel(x));
        as.getString("comments").accept(x -> m.comments = x);
        as.getFloat("locationW").accept(x -> m.setLocationW(x));
        as.getFloat("locationH").accept(x -> m.setLocationH(x));
        // Reads medium as a list of UUIDs and passes it to setMedium.
        as.getUuidList("medium").accept(x -> m.setMedium(x));
        return t;
    }

    @Override
    public String getAuthority() {
        return "syncId";
    }

    @Override
    public void createTables(EntityStore<?> sg) {
        // The order matters. The table must exist before AddGeometryColumn adds theGeom as an XYZ
        // POINT. CreateSpatialIndex needs that column, and the label index needs the table. label,
        // timestamp, enabled and deleted are NOT NULL.
        sg.executeSql(new String[]{"CREATE TABLE shape_point(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,shared BOOLEAN,assign_to VARCHAR(36),assign_to_path VARCHAR(64),assign_to_label TEXT,signatory VARCHAR(64),signature VARCHAR(36),timestamp DATETIME NOT NULL,symbol_family VARCHAR(64),symbol_icon INTEGER,symbol_icon_path TEXT,symbol_size INTEGER,symbol_color VARCHAR(10),accuracy FLOAT,label VARCHAR(32) NOT NULL,comments TEXT,symbol_location_w FLOAT,symbol_location_h FLOAT,medium TEXT);", "SELECT AddGeometryColumn('shape_point', 'theGeom',  -1, 'POINT', 'XYZ', 0);", "SELECT CreateSpatialIndex('shape_point', 'theGeom');", "CREATE INDEX IF NOT EXISTS idx_shape_point_label ON shape_point(label);"});
    }

    @Override
    public String getSchemaName() {
        // Must match the table name used in every statement in createTables.
        return "shape_point";
    }

    @Override
    public String id() {
        return "id";
    }

    @Override
    public String name() {
        return "shapePoints";
    }

    @Override
    public String path() {
        return "shapePoints";
    }

    @Override
    public <T> Class<T> type() {
        // Unchecked cast; the caller's T is assumed to be ShapePoint.
        return (Class<T>) ShapePoint.class;
    }

    @Override
    public int version() {
        return 1;
    }
}
