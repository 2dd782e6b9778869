/*
 * Maps SecurityAuthority objects to the security_authority SQL table. The constructor fills
 * aliasMap, which goes from property key to column, and descriptionMap, which goes from property
 * key to a second name used by the base class. readValue and writeValue then copy every property
 * between object and row using those keys. syncId, stored in the uuid column, is the key
 * getAuthority reports, and the table definition makes it unique and required.
 */
package com.eldatec.aars.auth;

import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.EntitySchema;

@MenuButtonInfo(
        name = "securityAuthorities",
        api = EntitySchema.class
)
public class SecurityAuthorityTable extends BaseSyncService {

    /**
     * Each column name is the snake_case form of its key, except syncId, which lives in the uuid
     * column.
     */
    public SecurityAuthorityTable() {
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
        aliasMap.put("name", "name");
        aliasMap.put("label", "label");
        aliasMap.put("comments", "comments");
        aliasMap.put("authority", "authority");

        // descriptionMap covers every alias except id. sync is described as lastModifiedDate and
        // syncId as id, so in this map the name id stands for the uuid value, not the id column.
        descriptionMap.put("es", "es");
        descriptionMap.put("sync", "lastModifiedDate");
        descriptionMap.put("syncId", "id");
        descriptionMap.put("enabled", "enabled");
        descriptionMap.put("deleted", "deleted");
        descriptionMap.put("shared", "shared");
        descriptionMap.put("assignTo", "assignTo");
        descriptionMap.put("assignToPath", "assignToPath");
        descriptionMap.put("assignToLabel", "assignToLabel");
        descriptionMap.put("name", "name");
        descriptionMap.put("label", "label");
        descriptionMap.put("comments", "comments");
        descriptionMap.put("authority", "authority");
    }

    @Override
    public int version() {
        return 1;
    }

    @Override
    public String getSchemaName() {
        return "security_authority";
    }

    @Override
    public String id() {
        return "id";
    }

    @Override
    public void createTables(EntityStore<?> session) {
        // uuid is UNIQUE NOT NULL, so inserting two rows with the same syncId, or one row without
        // it, fails. enabled, deleted, name and label are also required, and label is indexed.
        session.executeSql(new String[]{
                "CREATE TABLE security_authority(" +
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
                        "name VARCHAR(64) NOT NULL," +
                        "label VARCHAR(64) NOT NULL," +
                        "comments TEXT," +
                        "authority TEXT);",
                "CREATE INDEX IF NOT EXISTS idx_security_authority_label ON security_authority(label);"
        });
    }

    /**
     * Names the syncId key, whose column holds the unique uuid.
     */
    @Override
    public String getAuthority() {
        return "syncId";
    }

    @Override
    public <T> T readValue(T instance, DataAccess cursor) {
        // Rows are read by property key. name, label and authority go through setters, while
        // comments and the inherited sync fields are assigned directly.
        castTo(instance);
        SecurityAuthority authority = (SecurityAuthority) instance;
        cursor.getLong("id").accept(a -> authority.id = a);
        cursor.getInt("es").accept(a -> authority.es = a);
        cursor.getString("sync").accept(a -> authority.sync = a);
        cursor.getUuid("syncId").accept(a -> authority.syncId = a);
        cursor.getLong("syncTaskId").accept(a -> authority.syncTaskId = a);
        cursor.getBoolean("enabled").accept(a -> authority.enabled = a);
        cursor.getBoolean("deleted").accept(a -> authority.deleted = a);
        cursor.getBoolean("shared").accept(a -> authority.shared = a);
        cursor.getUuid("assignTo").accept(a -> authority.assignTo = a);
        cursor.getString("assignToPath").accept(a -> authority.assignToPath = a);
        cursor.getString("assignToLabel").accept(a -> authority.assignToLabel = a);
        cursor.getString("name").accept(a -> authority.setName(a));
        cursor.getString("label").accept(a -> authority.setLabel(a));
        cursor.getString("comments").accept(a -> authority.comments = a);
        cursor.getString("authority").accept(authority::setAuthority);
        return instance;
    }

    @Override
    public <T> ContentValuesSink writeValue(T instance, ContentValuesSink cv) {
        castTo(instance);
        SecurityAuthority authority = (SecurityAuthority) instance;
        // Writes the same fifteen keys that readValue reads, so a key added to one method must
        // also be added to the other and to aliasMap.
        cv.put("id", authority.id);
        cv.put("es", authority.es);
        cv.put("sync", authority.sync);
        cv.put("syncId", authority.syncId);
        cv.put("syncTaskId", authority.syncTaskId);
        cv.put("enabled", authority.enabled);
        cv.put("deleted", authority.deleted);
        cv.put("shared", authority.shared);
        cv.put("assignTo", authority.assignTo);
        cv.put("assignToPath", authority.assignToPath);
        cv.put("assignToLabel", authority.assignToLabel);
        cv.put("name", authority.getName());
        cv.put("label", authority.label);
        cv.put("comments", authority.comments);
        cv.put("authority", authority.getAuthority());
        return cv;
    }

    /**
     * name and path both return the MenuButtonInfo name. securityAuthorities is also the label
     * that SecurityResourceTable and its notifier use for the authorities link.
     */
    @Override
    public String name() {
        return "securityAuthorities";
    }

    @Override
    public String path() {
        return "securityAuthorities";
    }

    /**
     * The unchecked cast always yields SecurityAuthority.class, whatever T the caller binds.
     */
    @Override
    public <T> Class<T> type() {
        return (Class<T>) SecurityAuthority.class;
    }
}
