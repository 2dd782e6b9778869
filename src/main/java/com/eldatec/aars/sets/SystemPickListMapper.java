/*
 * Maps SystemPickList to the system_pick_list table for the entity layer. The constructor fills
 * aliasMap with property keys and their column names. readValue and writeValue move fields under
 * those same keys, and createTables builds the table the column names refer to. getAuthority names
 * syncId, whose uuid column is the table's UNIQUE NOT NULL identifier.
 */
package com.eldatec.aars.sets;

import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.MenuButtonInfo;

@MenuButtonInfo(api = EntitySchema.class, name = "systemPickLists")
public class SystemPickListMapper extends SettingsEntityMapper {
    public SystemPickListMapper() {
        // Keys on the left are the ones readValue and writeValue use; values are column names,
        // renamed for syncId (uuid), syncTaskId and the assignTo fields, while value keeps its
        // name here, unlike the parameter table's val.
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
        this.aliasMap.put("value", "value");
        this.aliasMap.put("comments", "comments");
        // This map covers every key but id, and renames sync to lastModifiedDate and syncId to id;
        // the rest keep their names.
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
        this.descriptionMap.put("value", "value");
        this.descriptionMap.put("comments", "comments");
    }

    @Override
    public String id() {
        return "id";
    }

    @Override
    public String path() {
        // Same string as name() and the @EntityTable name; SystemPickListProvider reaches this
        // store by entity class instead.
        return "systemPickLists";
    }

    @Override
    public String name() {
        return "systemPickLists";
    }

    @Override
    public <T> Class<T> type() {
        return (Class<T>) SystemPickList.class;
    }

    @Override
    public int version() {
        return 1;
    }

    @Override
    public <T> T readValue(T entity, DataAccess dataAccess) {
        castTo(entity);
        SystemPickList systemPickList = (SystemPickList) entity;
        // Each field is set only when DataAccess reports a value for its key, so absent keys leave
        // what the entity already holds, and the same object is returned.
        dataAccess.getLong("id").ifPresent(id -> systemPickList.id = id);
        dataAccess.getInt("es").ifPresent(es -> systemPickList.es = es);
        dataAccess.getString("sync").ifPresent(sync -> systemPickList.sync = sync);
        dataAccess.getUuid("syncId").ifPresent(uuid -> systemPickList.syncId = uuid);
        dataAccess.getLong("syncTaskId").ifPresent(taskId -> systemPickList.syncTaskId = taskId);
        dataAccess.getBoolean("enabled").ifPresent(flag -> systemPickList.enabled = flag);
        dataAccess.getBoolean("deleted").ifPresent(flag -> systemPickList.deleted = flag);
        dataAccess.getBoolean("shared").ifPresent(flag -> systemPickList.shared = flag);
        dataAccess.getUuid("assignTo").ifPresent(uuid -> systemPickList.assignTo = uuid);
        dataAccess.getString("assignToPath").ifPresent(path -> systemPickList.assignToPath = path);
        dataAccess.getString("assignToLabel").ifPresent(label -> systemPickList.assignToLabel = label);
        // Setters are used where SystemPickList has one; the base-entity fields and comments are
        // assigned directly.
        dataAccess.getString("face").ifPresent(systemPickList::setFace);
        dataAccess.getString("name").ifPresent(systemPickList::setName);
        dataAccess.getString("label").ifPresent(systemPickList::setLabel);
        dataAccess.getString("value").ifPresent(systemPickList::setValue);
        dataAccess.getString("comments").ifPresent(comments -> systemPickList.comments = comments);
        return entity;
    }

    @Override
    public <T> ContentValuesSink writeValue(T entity, ContentValuesSink contentValuesSink) {
        castTo(entity);
        SystemPickList systemPickList = (SystemPickList) entity;
        // All sixteen keys are put unconditionally, under the property keys rather than the column
        // names, and the same sink is returned.
        contentValuesSink.put("id", systemPickList.id);
        contentValuesSink.put("es", systemPickList.es);
        contentValuesSink.put("sync", systemPickList.sync);
        contentValuesSink.put("syncId", systemPickList.syncId);
        contentValuesSink.put("syncTaskId", systemPickList.syncTaskId);
        contentValuesSink.put("enabled", systemPickList.enabled);
        contentValuesSink.put("deleted", systemPickList.deleted);
        contentValuesSink.put("shared", systemPickList.shared);
        contentValuesSink.put("assignTo", systemPickList.assignTo);
        contentValuesSink.put("assignToPath", systemPickList.assignToPath);
        contentValuesSink.put("assignToLabel", systemPickList.assignToLabel);
        contentValuesSink.put("face", systemPickList.getFace());
        // name has no getter, so the field is read directly.
        contentValuesSink.put("name", systemPickList.name);
        contentValuesSink.put("label", systemPickList.getLabel());
        contentValuesSink.put("value", systemPickList.getValue());
        contentValuesSink.put("comments", systemPickList.comments);
        return contentValuesSink;
    }

    @Override
    public void createTables(EntityStore<?> entityTable) {
        // uuid is UNIQUE NOT NULL, and enabled, deleted, face, name and label are NOT NULL, so an
        // option missing any of them is rejected by the table. The index on name backs the
        // provider's lookup of one list by name.
        entityTable.executeSql(new String[]{"CREATE TABLE system_pick_list(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,shared BOOLEAN,assign_to VARCHAR(36),assign_to_path VARCHAR(64),assign_to_label TEXT,face VARCHAR(128) NOT NULL,name VARCHAR(32) NOT NULL,label VARCHAR(64) NOT NULL,value TEXT,comments TEXT);", "CREATE INDEX IF NOT EXISTS idx_system_pick_list_name ON system_pick_list(name);"});
    }

    @Override
    public String getSchemaName() {
        // Table name used in createTables, distinct from the store name systemPickLists.
        return "system_pick_list";
    }

    @Override
    public String getAuthority() {
        // syncId is the key whose uuid column is UNIQUE NOT NULL.
        return "syncId";
    }
}
