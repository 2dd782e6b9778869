/*
 * Persists ShapeMedia entities in the shape_media SpatiaLite table, using the same write, read and
 * alias scheme as the other GIS tables. Its own keys hold renamed entity fields: label holds the
 * media path, name the caption, ext the value of getName, data the URL and comments the note.
 * Unlike in shape_location, the geometry column is also named theGeom in SQL, so its alias maps to
 * itself. createTables must run its statements in order, because the spatial column and its index
 * are added after the table exists.
 */
package com.eldatec.aars.gis;

import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.MenuButtonInfo;
import org.locationtech.jts.geom.Point;

@MenuButtonInfo(api = EntitySchema.class, name = "shapeMedias")
public class ShapeMediaTable extends GisEntityBase2 {
    @Override
    public <T> ContentValuesSink writeValue(T t, ContentValuesSink contentValuesSink) {
        castTo(t);
        ShapeMedia media = (ShapeMedia) t;
        contentValuesSink.put("id", media.id);
        contentValuesSink.put("es", media.es);
        contentValuesSink.put("sync", media.sync);
        contentValuesSink.put("syncId", media.syncId);
        contentValuesSink.put("syncTaskId", media.syncTaskId);
        contentValuesSink.put("enabled", media.enabled);
        contentValuesSink.put("deleted", media.deleted);
        contentValuesSink.put("shared", media.shared);
        contentValuesSink.put("assignTo", media.assignTo);
        contentValuesSink.put("assignToPath", media.assignToPath);
        contentValuesSink.put("assignToLabel", media.assignToLabel);
        contentValuesSink.put("signatory", media.signatory);
        contentValuesSink.put("signature", media.signature);
        contentValuesSink.put("timestamp", media.timestamp);
        contentValuesSink.put("label", media.path);
        contentValuesSink.put("name", media.getCaption());
        // ext comes from getName, the same value MediaThumbnailAdapter compares against JPG and
        // MP4. The column is declared VARCHAR(8).
        contentValuesSink.put("ext", media.getName());
        // data receives the object from getUrl and is read back through DataAccess.getUrl,
        // although the column is declared TEXT.
        contentValuesSink.put("data", media.getUrl());
        contentValuesSink.put("theGeom", media.geometry);
        contentValuesSink.put("comments", media.note);
        return contentValuesSink;
    }

    /**
     * Most properties map to a column and a description of the same name. The exceptions are
     * syncId (column uuid, description id), sync (description lastModifiedDate) and the assign_to
     * snake_case columns, and id has no descriptionMap entry.
     */
    public ShapeMediaTable() {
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
        this.aliasMap.put("label", "label");
        this.aliasMap.put("name", "name");
        this.aliasMap.put("ext", "ext");
        this.aliasMap.put("data", "data");
        this.aliasMap.put("theGeom", "theGeom");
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
        this.descriptionMap.put("label", "label");
        this.descriptionMap.put("name", "name");
        this.descriptionMap.put("ext", "ext");
        this.descriptionMap.put("data", "data");
        this.descriptionMap.put("theGeom", "theGeom");
        this.descriptionMap.put("comments", "comments");
    }

    @Override
    public <T> T readValue(final T t, DataAccess dataAccess) {
        castTo(t);
        final ShapeMedia media = (ShapeMedia) t;
        dataAccess.getLong("id").ifPresent(l -> media.id = l);
        dataAccess.getInt("es").ifPresent(num -> media.es = num);
        dataAccess.getString("sync").ifPresent(str -> media.sync = str);
        dataAccess.getUuid("syncId").ifPresent(uuid -> media.syncId = uuid);
        dataAccess.getLong("syncTaskId").ifPresent(l -> media.syncTaskId = l);
        dataAccess.getBoolean("enabled").ifPresent(bool -> media.enabled = bool);
        dataAccess.getBoolean("deleted").ifPresent(bool -> media.deleted = bool);
        dataAccess.getBoolean("shared").ifPresent(bool -> media.shared = bool);
        dataAccess.getUuid("assignTo").ifPresent(uuid -> media.assignTo = uuid);
        dataAccess.getString("assignToPath").ifPresent(str -> media.assignToPath = str);
        dataAccess.getString("assignToLabel").ifPresent(str -> media.assignToLabel = str);
        dataAccess.getString("signatory").ifPresent(str -> media.signatory = str);
        dataAccess.getUuid("signature").ifPresent(uuid -> media.signature = uuid);
        dataAccess.getTimestamp("timestamp").ifPresent(timestamp -> media.timestamp = timestamp);
        dataAccess.getString("label").ifPresent(str -> media.setPath(str));
        dataAccess.getString("name").ifPresent(str -> media.setCaption(str));
        dataAccess.getString("ext").ifPresent(str -> media.setName(str));
        dataAccess.getUrl("data").ifPresent(url -> media.setUrl(url));
        // The cast relies on the POINT type given to theGeom in createTables; any other geometry
        // would throw ClassCastException.
        dataAccess.getStatus("theGeom").ifPresent(geometry -> media.geometry = (Point) geometry);
        dataAccess.getString("comments").ifPresent(str -> media.note = str);
        return t;
    }

    @Override
    public int version() {
        return 1;
    }

    @Override
    public void createTables(EntityStore<?> store) {
        store.executeSql(new String[]{"CREATE TABLE shape_media(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,shared BOOLEAN,assign_to VARCHAR(36),assign_to_path VARCHAR(64),assign_to_label TEXT,signatory VARCHAR(64),signature VARCHAR(36),timestamp DATETIME NOT NULL,label VARCHAR(32),name VARCHAR(64),ext VARCHAR(8),data TEXT,comments TEXT);", "SELECT AddGeometryColumn('shape_media', 'theGeom',  -1, 'POINT', 'XYZ', 0);", "SELECT CreateSpatialIndex('shape_media', 'theGeom');", "CREATE INDEX IF NOT EXISTS idx_shape_media_timestamp ON shape_media(timestamp);"});
    }

    @Override
    public String getAuthority() {
        return "syncId";
    }

    @Override
    public String getSchemaName() {
        return "shape_media";
    }

    @Override
    public String id() {
        return "id";
    }

    @Override
    public String name() {
        // name() and path() both match the @MenuButtonInfo name.
        return "shapeMedias";
    }

    @Override
    public String path() {
        return "shapeMedias";
    }

    @Override
    public <T> Class<T> type() {
        // Unchecked cast to the caller's T.
        return (Class<T>) ShapeMedia.class;
    }
}
