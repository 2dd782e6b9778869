/*
 * Describes how PatrolResource entities are stored in the local patrol_resource table and
 * converted to and from generic property records. The constructor keys aliasMap, descriptionMap
 * and labelMap by property name. Several properties land in entity fields with other names: label
 * in name, comments in description, medium in the member ids, patrolLabel in the group and patrol
 * in the patrol id. createTables builds the table, readValue copies the properties the input holds
 * into an existing entity, and writeValue passes every property to a ContentValuesSink under the
 * same keys.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.MenuButtonInfo;
import org.locationtech.jts.geom.Point;

@MenuButtonInfo(api = EntitySchema.class, name = "patrolResources")
public class PatrolResourceSchema extends PatrolModelBase {
    public PatrolResourceSchema() {
        aliasMap.put("id", "id");
        aliasMap.put("es", "es");
        aliasMap.put("sync", "sync");
        // syncId is stored in the uuid column; the other values match the columns made in
        // createTables, with the_geom added there by AddGeometryColumn.
        aliasMap.put("syncId", "uuid");
        aliasMap.put("syncTaskId", "sync_task_id");
        aliasMap.put("enabled", "enabled");
        aliasMap.put("deleted", "deleted");
        aliasMap.put("shared", "shared");
        aliasMap.put("assignTo", "assign_to");
        aliasMap.put("assignToPath", "assign_to_path");
        aliasMap.put("assignToLabel", "assign_to_label");
        aliasMap.put("label", "label");
        aliasMap.put("type", "type");
        aliasMap.put("theGeom", "the_geom");
        aliasMap.put("date", "date");
        aliasMap.put("comments", "comments");
        aliasMap.put("medium", "medium");
        aliasMap.put("patrolLabel", "patrol_label");
        aliasMap.put("patrol", "patrol");

        descriptionMap.put("es", "es");
        // There is no id entry: syncId takes the name id here, and sync takes lastModifiedDate.
        descriptionMap.put("sync", "lastModifiedDate");
        descriptionMap.put("syncId", "id");
        descriptionMap.put("enabled", "enabled");
        descriptionMap.put("deleted", "deleted");
        descriptionMap.put("shared", "shared");
        descriptionMap.put("assignTo", "assignTo");
        descriptionMap.put("assignToPath", "assignToPath");
        descriptionMap.put("assignToLabel", "assignToLabel");
        descriptionMap.put("label", "label");
        descriptionMap.put("type", "type");
        descriptionMap.put("theGeom", "theGeom");
        descriptionMap.put("date", "date");
        descriptionMap.put("comments", "comments");
        descriptionMap.put("medium", "medium");
        descriptionMap.put("patrolLabel", "patrolLabel");
        descriptionMap.put("patrol", "patrol");

        // These tags travel with the references in writeValue: patrolMedias with the medium list
        // and baseHumans with the single patrol reference.
        labelMap.put("medium", "patrolMedias");
        labelMap.put("patrol", "baseHumans");
    }

    @Override
    public String name() {
        return "patrolResources";
    }

    @Override
    public String path() {
        return "patrolResources";
    }

    @Override
    public String getSchemaName() {
        return "patrol_resource";
    }

    @Override
    public <T> Class<T> type() {
        // Unchecked cast decided by the caller's T.
        return (Class<T>) PatrolResource.class;
    }

    @Override
    public String id() {
        return "id";
    }

    @Override
    public String getAuthority() {
        // syncId is the property kept in uuid, the one column declared UNIQUE NOT NULL.
        return "syncId";
    }

    @Override
    public int version() {
        return 1;
    }

    @Override
    public void createTables(EntityStore<?> em) {
        // AddGeometryColumn needs the table first and CreateSpatialIndex needs the_geom, so the
        // order is fixed; the geometry is a 3D POINT with SRID -1. label is NOT NULL, so a
        // resource whose name is null cannot be inserted, and patrol is sized to 36 characters,
        // the same as uuid.
        em.executeSql(new String[]{"CREATE TABLE patrol_resource(id INTEGER PRIMARY KEY," +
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
                "type VARCHAR(32)," +
                "date DATE," +
                "comments TEXT," +
                "medium TEXT," +
                "patrol_label VARCHAR(128)," +
                "patrol VARCHAR(36));",
                "SELECT AddGeometryColumn('patrol_resource', 'the_geom',  -1, 'POINT', 'XYZ', 0);",
                "SELECT CreateSpatialIndex('patrol_resource', 'the_geom');",
                "CREATE INDEX IF NOT EXISTS idx_patrol_resource_label ON patrol_resource(label);"});
    }

    @Override
    public <T> T readValue(T value, DataAccess input) {
        // castTo runs before the cast.
        castTo(value);
        PatrolResource patrolResource = (PatrolResource) value;
        // Only properties the input holds are copied; missing ones leave the entity's fields as
        // they were.
        input.getLong("id").ifPresent(v -> patrolResource.id = v);
        input.getInt("es").ifPresent(v -> patrolResource.es = v);
        input.getString("sync").ifPresent(v -> patrolResource.sync = v);
        input.getUuid("syncId").ifPresent(v -> patrolResource.syncId = v);
        input.getLong("syncTaskId").ifPresent(v -> patrolResource.syncTaskId = v);
        input.getBoolean("enabled").ifPresent(v -> patrolResource.enabled = v);
        input.getBoolean("deleted").ifPresent(v -> patrolResource.deleted = v);
        input.getBoolean("shared").ifPresent(v -> patrolResource.shared = v);
        input.getUuid("assignTo").ifPresent(v -> patrolResource.assignTo = v);
        input.getString("assignToPath").ifPresent(v -> patrolResource.assignToPath = v);
        input.getString("assignToLabel").ifPresent(v -> patrolResource.assignToLabel = v);
        // The label column fills the resource name through setName and is written back from the
        // name field.
        input.getString("label").ifPresent(v -> patrolResource.setName(v));
        input.getString("type").ifPresent(v -> patrolResource.setType(v));
        // theGeom is stored in owner. A geometry that is not a JTS Point throws
        // ClassCastException.
        input.getGeometry("theGeom").ifPresent(v -> patrolResource.owner = (Point) v);
        input.getDate("date").ifPresent(v -> patrolResource.setDate(v));
        input.getString("comments").ifPresent(v -> patrolResource.description = v);
        // medium is a list of references and patrol a single one, read with getReferences and
        // getReference respectively.
        input.getReferences("medium").ifPresent(v -> patrolResource.setMemberIds(v));
        input.getString("patrolLabel").ifPresent(v -> patrolResource.setGroup(v));
        input.getReference("patrol").ifPresent(v -> patrolResource.setPatrolId(v));
        return value;
    }

    @Override
    public <T> ContentValuesSink writeValue(T value, ContentValuesSink output) {
        castTo(value);
        PatrolResource patrolResource = (PatrolResource) value;
        // Every property is passed to the sink, whether or not it is set, under the same keys
        // readValue reads.
        output.put("id", patrolResource.id);
        output.put("es", patrolResource.es);
        output.put("sync", patrolResource.sync);
        output.put("syncId", patrolResource.syncId);
        output.put("syncTaskId", patrolResource.syncTaskId);
        output.put("enabled", patrolResource.enabled);
        output.put("deleted", patrolResource.deleted);
        output.put("shared", patrolResource.shared);
        output.put("assignTo", patrolResource.assignTo);
        output.put("assignToPath", patrolResource.assignToPath);
        output.put("assignToLabel", patrolResource.assignToLabel);
        output.put("label", patrolResource.name);
        output.put("type", patrolResource.getType());
        output.put("theGeom", patrolResource.owner);
        output.put("date", patrolResource.getDate());
        output.put("comments", patrolResource.description);
        // The three-argument put adds the labelMap tag to reference values; the key and tag pairs
        // here match the constructor.
        output.put("medium", "patrolMedias", patrolResource.getMemberIds());
        output.put("patrolLabel", patrolResource.getGroup());
        output.put("patrol", "baseHumans", patrolResource.getPatrolId());
        return output;
    }
}
