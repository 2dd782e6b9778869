/*
 * Describes how MediaFile entities map to the local work_media table and to the remote workMedias
 * resource. writeValue and readValue move each field between an entity and row values keyed by
 * property name. The constructor's aliasMap renames properties to column names, and descriptionMap
 * renames them to remote field names. createTables builds the table, its point geometry column and
 * its indexes. The workMedias name and path match the path segment downloadImage uses and the
 * resource syncMedia inserts.
 */
package com.eldatec.aars.worker;

import com.apps.lifecycle.ApiImpl;
import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntityStore;
import org.locationtech.jts.geom.Point;

@ApiImpl(api = EntitySchema.class, name = "workMedias")
public class WorkMediaSchema extends WorkerBase {

    /**
     * Writes all twenty properties under their property names. name, ext and data go through
     * getters; the rest are read from fields directly.
     */
    @Override
    public <T> ContentValuesSink writeValue(T object, ContentValuesSink sink) {
        castTo(object);

        MediaFile mediaFile = (MediaFile) object;

        sink.put("id", mediaFile.id);
        sink.put("es", mediaFile.es);
        sink.put("sync", mediaFile.sync);
        sink.put("syncId", mediaFile.syncId);
        sink.put("syncTaskId", mediaFile.syncTaskId);
        sink.put("enabled", mediaFile.enabled);
        sink.put("deleted", mediaFile.deleted);
        sink.put("shared", mediaFile.shared);
        sink.put("assignTo", mediaFile.assignTo);
        sink.put("assignToPath", mediaFile.assignToPath);
        sink.put("assignToLabel", mediaFile.assignToLabel);
        sink.put("signatory", mediaFile.signatory);
        sink.put("signature", mediaFile.signature);
        sink.put("timestamp", mediaFile.timestamp);
        sink.put("label", mediaFile.label);
        sink.put("name", mediaFile.getName());
        sink.put("ext", mediaFile.getExt());
        sink.put("data", mediaFile.getData());
        sink.put("theGeom", mediaFile.theGeom);
        sink.put("comments", mediaFile.comments);


        return sink;
    }


    /**
     * aliasMap gives column names. Most match the property, but camel-case ones take snake case:
     * syncTaskId becomes sync_task_id, and syncId becomes uuid.
     */
    public WorkMediaSchema() {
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
        aliasMap.put("label", "label");
        aliasMap.put("name", "name");
        aliasMap.put("ext", "ext");
        aliasMap.put("data", "data");
        aliasMap.put("theGeom", "the_geom");
        aliasMap.put("comments", "comments");

        // descriptionMap gives remote names: syncId maps to the remote id and sync to
        // lastModifiedDate. id and label have no entry here.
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
        descriptionMap.put("name", "name");
        descriptionMap.put("ext", "ext");
        descriptionMap.put("data", "data");
        descriptionMap.put("theGeom", "theGeom");
        descriptionMap.put("comments", "comments");

    }

    @Override
    public int version() {
        return 1;
    }

    @Override
    public String getSchemaName() {
        return "work_media";
    }

    @Override
    public String name(){
        return "workMedias";
    }

    @Override
    public String path() {
        return "workMedias";
    }

    /**
     * The local primary key is the id column, not the uuid column that carries syncId.
     */
    @Override
    public String id() {
        return "id";
    }

    /**
     * Sets a field only when the access yields a value for it, so missing properties keep whatever
     * the passed object already holds. The same instance is returned.
     */
    @Override
    public <T> T readValue(T object, DataAccess access) {
        castTo(object);

        MediaFile mediaFile = (MediaFile) object;

        access.getLong("id").ifPresent(v -> mediaFile.id = v);
        access.getInt("es").ifPresent(v -> mediaFile.es = v);
        access.getString("sync").ifPresent(v -> mediaFile.sync = v);
        access.getUuid("syncId").ifPresent(v -> mediaFile.syncId = v);
        access.getLong("syncTaskId").ifPresent(v -> mediaFile.syncTaskId = v);
        access.getBoolean("enabled").ifPresent(v -> mediaFile.enabled = v);
        access.getBoolean("deleted").ifPresent(v -> mediaFile.deleted = v);
        access.getBoolean("shared").ifPresent(v -> mediaFile.shared = v);
        access.getUuid("assignTo").ifPresent(v -> mediaFile.assignTo = v);
        access.getString("assignToPath").ifPresent(v -> mediaFile.assignToPath = v);
        access.getString("assignToLabel").ifPresent(v -> mediaFile.assignToLabel = v);
        access.getString("signatory").ifPresent(v -> mediaFile.signatory = v);
        access.getUuid("signature").ifPresent(v -> mediaFile.signature = v);
        access.getTimestamp("timestamp").ifPresent(v -> mediaFile.timestamp = v);
        access.getString("label").ifPresent(v -> mediaFile.setLabel(v));
        access.getString("name").ifPresent(v -> mediaFile.setName(v));
        access.getString("ext").ifPresent(v -> mediaFile.setExt(v));
        access.getUrl("data").ifPresent(v -> mediaFile.setData(v));
        // The value is cast to a JTS Point, so any other geometry type throws
        // ClassCastException.
        access.getStatus("theGeom").ifPresent(v -> mediaFile.theGeom = (Point) v);
        access.getString("comments").ifPresent(v -> mediaFile.comments = v);
        return object;
    }

    /**
     * Names syncId, stored in the unique non-null uuid column, as the authority property.
     */
    @Override
    public String getAuthority() {
        return "syncId";
    }

    /**
     * Unchecked cast: the caller's T is assumed to be MediaFile.
     */
    @Override
    public <T> Class<T> type() {
        return (Class<T>) MediaFile.class;
    }

    /**
     * Statements run in array order. The table comes first; then AddGeometryColumn adds the_geom
     * as an XYZ point with SRID -1, and CreateSpatialIndex indexes it. Both are SpatiaLite
     * functions that need the table to exist. An index on timestamp comes last. uuid holds the
     * 36-character UUID text and must be unique, and timestamp, enabled and deleted reject null.
     */
    @Override
    public void createTables(EntityStore<?> database) {

        database.executeSql(new String[]{"CREATE TABLE work_media(" +
                "id INTEGER PRIMARY KEY," +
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
                "signatory VARCHAR(64)," +
                "signature VARCHAR(36)," +
                "timestamp DATETIME NOT NULL," +
                "label VARCHAR(128)," +
                "name VARCHAR(64)," +
                "ext VARCHAR(8)," +
                "data TEXT," +
                "comments TEXT" +
                ");", "SELECT AddGeometryColumn('work_media', 'the_geom',  -1, 'POINT', 'XYZ', 0);","SELECT CreateSpatialIndex('work_media', 'the_geom');",
                "CREATE INDEX IF NOT EXISTS idx_work_media_timestamp ON work_media(timestamp);"

        });
    }
}
