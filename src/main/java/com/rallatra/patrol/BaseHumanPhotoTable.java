/*
 * Maps BaseHumanPhoto objects to and from the base_human_photo table for the schema named
 * baseHumanPhotos. The constructor fills three lookup maps: property key to column name, property
 * key to description name, and the human reference to the baseHumans schema. readValue copies a
 * DataAccess row into a bean, and writeValue copies the bean back into a ContentValuesSink under
 * the same keys. The keys used by readValue and writeValue therefore have to stay in step with the
 * alias map and with the SQL in createTables.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.MenuButtonInfo;
import org.locationtech.jts.geom.Point;

@MenuButtonInfo(api = EntitySchema.class, name = "baseHumanPhotos")
public class BaseHumanPhotoTable extends PatrolEntityBase {
    /**
     * Most keys map to a column of the same name. The exceptions are syncId, stored in column
     * uuid, and multi-word keys stored in snake case: assignToPath goes to assign_to_path.
     */
    public BaseHumanPhotoTable() {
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
        this.aliasMap.put("name", "name");
        this.aliasMap.put("ext", "ext");
        this.aliasMap.put("data", "data");
        this.aliasMap.put("theGeom", "the_geom");
        this.aliasMap.put("date", "date");
        this.aliasMap.put("comments", "comments");
        this.aliasMap.put("human", "human");
        this.descriptionMap.put("es", "es");
        // Description names differ from the keys only for sync, described as lastModifiedDate, and
        // syncId, described as id; the key id itself has no description entry.
        this.descriptionMap.put("sync", "lastModifiedDate");
        this.descriptionMap.put("syncId", "id");
        this.descriptionMap.put("enabled", "enabled");
        this.descriptionMap.put("deleted", "deleted");
        this.descriptionMap.put("shared", "shared");
        this.descriptionMap.put("assignTo", "assignTo");
        this.descriptionMap.put("assignToPath", "assignToPath");
        this.descriptionMap.put("assignToLabel", "assignToLabel");
        this.descriptionMap.put("label", "label");
        this.descriptionMap.put("name", "name");
        this.descriptionMap.put("ext", "ext");
        this.descriptionMap.put("data", "data");
        this.descriptionMap.put("theGeom", "theGeom");
        this.descriptionMap.put("date", "date");
        this.descriptionMap.put("comments", "comments");
        this.descriptionMap.put("human", "human");
        // Marks human as a reference into baseHumans, the same name writeValue passes along with
        // the owner id.
        this.labelMap.put("human", "baseHumans");
    }

    @Override
    public <T> T readValue(T bean, DataAccess values) {
        castTo(bean);
        BaseHumanPhoto ptr = (BaseHumanPhoto) bean;
        values.getLong("id").ifPresent((val) -> ptr.id = val);
        values.getInt("es").ifPresent((val) -> ptr.es = val);
        values.getString("sync").ifPresent((val) -> ptr.sync = val);
        values.getUuid("syncId").ifPresent((val) -> ptr.syncId = val);
        values.getLong("syncTaskId").ifPresent((val) -> ptr.syncTaskId = val);
        values.getBoolean("enabled").ifPresent((val) -> ptr.enabled = val);
        values.getBoolean("deleted").ifPresent((val) -> ptr.deleted = val);
        values.getBoolean("shared").ifPresent((val) -> ptr.shared = val);
        values.getUuid("assignTo").ifPresent((val) -> ptr.assignTo = val);
        values.getString("assignToPath").ifPresent((val) -> ptr.assignToPath = val);
        values.getString("assignToLabel").ifPresent((val) -> ptr.assignToLabel = val);
        values.getString("label").ifPresent(ptr::setLabel);
        values.getString("name").ifPresent(ptr::setDescription);
        values.getString("ext").ifPresent(ptr::setCaption);
        values.getUrl("data").ifPresent(ptr::setUrl);
        // The value from getStatus is cast to Point, so a the_geom holding any other geometry type
        // ends here with a ClassCastException.
        values.getStatus("theGeom").ifPresent((val) -> ptr.position = (Point) val);
        values.getTimestamp("date").ifPresent(ptr::setTimestamp);
        values.getString("comments").ifPresent((val) -> ptr.photoPath = val);
        values.getOptionalUuid("human").ifPresent(ptr::setOwnerId);
        return bean;
    }

    @Override
    public <T> ContentValuesSink writeValue(T bean, ContentValuesSink values) {
        castTo(bean);
        BaseHumanPhoto ptr = (BaseHumanPhoto) bean;
        values.put("id", ptr.id);
        values.put("es", ptr.es);
        values.put("sync", ptr.sync);
        values.put("syncId", ptr.syncId);
        values.put("syncTaskId", ptr.syncTaskId);
        values.put("enabled", ptr.enabled);
        values.put("deleted", ptr.deleted);
        values.put("shared", ptr.shared);
        values.put("assignTo", ptr.assignTo);
        values.put("assignToPath", ptr.assignToPath);
        values.put("assignToLabel", ptr.assignToLabel);
        values.put("label", ptr.label);
        values.put("name", ptr.getDescription());
        values.put("ext", ptr.getCaption());
        values.put("data", ptr.getUrl());
        values.put("theGeom", ptr.position);
        values.put("date", ptr.getTimestamp());
        values.put("comments", ptr.photoPath);
        values.put("human", "baseHumans", ptr.getOwnerId());
        return values;
    }

    @Override
    public <T> Class<T> type() {
        return (Class<T>) BaseHumanPhoto.class;
    }

    @Override
    public String name() {
        return "baseHumanPhotos";
    }

    @Override
    public String path() {
        return "baseHumanPhotos";
    }

    @Override
    public String id() {
        return "id";
    }

    /**
     * The authority key is syncId, whose uuid column is declared UNIQUE NOT NULL; it is kept apart
     * from the local integer primary key named by id().
     */
    @Override
    public String getAuthority() {
        return "syncId";
    }

    @Override
    public int version() {
        return 1;
    }

    @Override
    public String getSchemaName() {
        return "base_human_photo";
    }

    @Override
    public void createTables(EntityStore<?> accessor) {
        // Runs four statements in order. First it creates the table without its geometry column.
        // Then the SpatiaLite AddGeometryColumn call adds the_geom as a POINT with XYZ
        // coordinates, followed by a spatial index on it, which needs that column to exist first.
        // Last comes a plain index on label. The CREATE TABLE has no IF NOT EXISTS, so running it
        // against an existing table raises an SQL error.
        accessor.executeSql(new String[]{"CREATE TABLE base_human_photo(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,shared BOOLEAN,assign_to VARCHAR(36),assign_to_path VARCHAR(64),assign_to_label TEXT,label VARCHAR(64) NOT NULL,name VARCHAR(64),ext VARCHAR(8),data TEXT,date DATETIME,comments TEXT,human VARCHAR(36) NOT NULL);", "SELECT AddGeometryColumn('base_human_photo', 'the_geom',  -1, 'POINT', 'XYZ', 0);", "SELECT CreateSpatialIndex('base_human_photo', 'the_geom');", "CREATE INDEX IF NOT EXISTS idx_base_human_photo_label ON base_human_photo(label);"});
    }
}
