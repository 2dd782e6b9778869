/*
 * Maps SystemParameter to the system_parameter table for the entity layer. The constructor fills
 * aliasMap with each property key and its column name. readValue and writeValue move fields using
 * those same keys, and createTables builds the table those column names refer to. The fixed name
 * returned by path and name matches the store name that SystemParameterProvider asks for.
 */
package com.eldatec.aars.sets;

import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.MenuButtonInfo;

@MenuButtonInfo(api = EntitySchema.class, name = "systemParameters")
public class SystemParameterMapper extends SettingsEntityMapper {
    public SystemParameterMapper() {
        // Keys on the left are the ones readValue and writeValue use; values are the createTables
        // column names, which differ for syncId (uuid), syncTaskId, the assignTo fields and value
        // (stored as val).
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
        this.aliasMap.put("face", "face");
        this.aliasMap.put("name", "name");
        this.aliasMap.put("label", "label");
        this.aliasMap.put("type", "type");
        this.aliasMap.put("value", "val");
        this.aliasMap.put("comments", "comments");
        // This map covers every key but id, and renames sync to lastModifiedDate and syncId to id;
        // the other keys keep their own names.
        this.descriptionMap.put("es", "es");
        this.descriptionMap.put("sync", "lastModifiedDate");
        this.descriptionMap.put("syncId", "id");
        this.descriptionMap.put("enabled", "enabled");
        this.descriptionMap.put("deleted", "deleted");
        this.descriptionMap.put("shared", "shared");
        this.descriptionMap.put("assignTo", "assignTo");
        this.descriptionMap.put("assignToPath", "assignToPath");
        this.descriptionMap.put("assignToLabel", "assignToLabel");
        this.descriptionMap.put("face", "face");
        this.descriptionMap.put("name", "name");
        this.descriptionMap.put("label", "label");
        this.descriptionMap.put("type", "type");
        this.descriptionMap.put("value", "value");
        this.descriptionMap.put("comments", "comments");
    }

    @Override
    public String id() {
        return "id";
    }

    @Override
    public String path() {
        // Same string as name(), the @EntityTable name and the name SystemParameterProvider passes
        // to getStoreByName.
        return "systemParameters";
    }

    @Override
    public String name() {
        return "systemParameters";
    }

    @Override
    public <T> Class<T> type() {
        return (Class<T>) SystemParameter.class;
    }

    @Override
    public int version() {
        return 1;
    }

    @Override
    public <T> T readValue(T entity, DataAccess dataAccess) {
        castTo(entity);
        SystemParameter systemParameter = (SystemParameter) entity;
        // Each field is set only when DataAccess reports a value for its key, so absent keys leave
        // what the entity already holds, and the same object is returned.
        dataAccess.getLong("id").ifPresent(id -> systemParameter.id = id);
        dataAccess.getInt("es").ifPresent(es -> systemParameter.es = es);
        dataAccess.getString("sync").ifPresent(sync -> systemParameter.sync = sync);
        dataAccess.getUuid("syncId").ifPresent(uuid -> systemParameter.syncId = uuid);
        dataAccess.getLong("syncTaskId").ifPresent(taskId -> systemParameter.syncTaskId = taskId);
        dataAccess.getBoolean("enabled").ifPresent(flag -> systemParameter.enabled = flag);
        dataAccess.getBoolean("deleted").ifPresent(flag -> systemParameter.deleted = flag);
        dataAccess.getBoolean("shared").ifPresent(flag -> systemParameter.shared = flag);
        dataAccess.getUuid("assignTo").ifPresent(uuid -> systemParameter.assignTo = uuid);
        dataAccess.getString("assignToPath").ifPresent(path -> systemParameter.assignToPath = path);
        dataAccess.getString("assignToLabel").ifPresent(label -> systemParameter.assignToLabel = label);
        // Setters are used where SystemParameter has one; the base-entity fields and comments are
        // assigned directly.
        dataAccess.getString("face").ifPresent(systemParameter::setFace);
        dataAccess.getString("name").ifPresent(systemParameter::setName);
        dataAccess.getString("label").ifPresent(systemParameter::setLabel);
        dataAccess.getString("type").ifPresent(systemParameter::setType);
        dataAccess.getString("value").ifPresent(systemParameter::setValue);
        dataAccess.getString("comments").ifPresent(comments -> systemParameter.comments = comments);
        return entity;
    }

    @Override
    public <T> ContentValuesSink writeValue(T entity, ContentValuesSink contentValuesSink) {
        castTo(entity);
        SystemParameter systemParameter = (SystemParameter) entity;
        // All seventeen keys are put unconditionally, under the property keys rather than the
        // column names, and the same sink is returned.
        contentValuesSink.put("id", systemParameter.id);
        contentValuesSink.put("es", systemParameter.es);
        contentValuesSink.put("sync", systemParameter.sync);
        contentValuesSink.put("syncId", systemParameter.syncId);
        contentValuesSink.put("syncTaskId", systemParameter.syncTaskId);
        contentValuesSink.put("enabled", systemParameter.enabled);
        contentValuesSink.put("deleted", systemParameter.deleted);
        contentValuesSink.put("shared", systemParameter.shared);
        contentValuesSink.put("assignTo", systemParameter.assignTo);
        contentValuesSink.put("assignToPath", systemParameter.assignToPath);
        contentValuesSink.put("assignToLabel", systemParameter.assignToLabel);
        contentValuesSink.put("face", systemParameter.getFace());
        contentValuesSink.put("name", systemParameter.getName());
        // label has no getter, so the field is read directly.
        contentValuesSink.put("label", systemParameter.label);
        contentValuesSink.put("type", systemParameter.getType());
        contentValuesSink.put("value", systemParameter.getValue());
        contentValuesSink.put("comments", systemParameter.comments);
        return contentValuesSink;
    }

    @Override
    public void createTables(EntityStore<?> entityTable) {
        // uuid is UNIQUE NOT NULL and enabled and deleted are NOT NULL, so a null syncId, enabled
        // or deleted value is rejected, while face, name and label may be null here, unlike the
        // pick-list table. The index on name backs the provider's lookups by name.
        entityTable.executeSql(new String[]{"CREATE TABLE system_parameter(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,shared BOOLEAN,assign_to VARCHAR(36),assign_to_path VARCHAR(64),assign_to_label TEXT,face VARCHAR(128),name VARCHAR(32),label VARCHAR(64),type VARCHAR(64),val TEXT,comments TEXT);", "CREATE INDEX IF NOT EXISTS idx_system_parameter_name ON system_parameter(name);"});
    }

    @Override
    public String getSchemaName() {
        // Table name used in createTables, distinct from the store name systemParameters.
        return "system_parameter";
    }

    @Override
    public String getAuthority() {
        // syncId is the key whose uuid column is the table's UNIQUE NOT NULL identifier.
        return "syncId";
    }
}
