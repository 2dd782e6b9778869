/*
 * Maps SecurityResource objects to the security_resource SQL table. Like SecurityAuthorityTable,
 * it registers aliasMap and descriptionMap entries for each property key and copies every property
 * between object and row in readValue and writeValue. In addition, labelMap and the three-argument
 * put tie the authorities property to the securityAuthorities name.
 */
package com.eldatec.aars.auth;

import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.EntitySchema;

@MenuButtonInfo(
        name = "securityResources",
        api = EntitySchema.class
)
public class SecurityResourceTable extends BaseSyncService {

    /**
     * Each column name is the snake_case form of its key, except syncId, which is stored in uuid.
     */
    public SecurityResourceTable() {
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
        aliasMap.put("face", "face");
        aliasMap.put("repository", "repository");
        aliasMap.put("property", "property");
        aliasMap.put("method", "method");
        aliasMap.put("label", "label");
        aliasMap.put("comments", "comments");
        aliasMap.put("authorities", "authorities");

        // descriptionMap holds every alias key except id; sync is described as lastModifiedDate
        // and syncId as id.
        descriptionMap.put("es", "es");
        descriptionMap.put("sync", "lastModifiedDate");
        descriptionMap.put("syncId", "id");
        descriptionMap.put("enabled", "enabled");
        descriptionMap.put("deleted", "deleted");
        descriptionMap.put("shared", "shared");
        descriptionMap.put("assignTo", "assignTo");
        descriptionMap.put("assignToPath", "assignToPath");
        descriptionMap.put("assignToLabel", "assignToLabel");
        descriptionMap.put("face", "face");
        descriptionMap.put("repository", "repository");
        descriptionMap.put("property", "property");
        descriptionMap.put("method", "method");
        descriptionMap.put("label", "label");
        descriptionMap.put("comments", "comments");
        descriptionMap.put("authorities", "authorities");

        // Only authorities has a labelMap entry. It names securityAuthorities, the same string
        // that SecurityAuthorityTable returns from name and path and that SecurityResourceNotifier
        // passes when a record loads.
        labelMap.put("authorities", "securityAuthorities");
    }

    @Override
    public int version() {
        return 1;
    }

    @Override
    public String getSchemaName() {
        return "security_resource";
    }

    @Override
    public String id() {
        return "id";
    }

    @Override
    public void createTables(EntityStore<?> session) {
        // face and repository are NOT NULL, so a resource missing either cannot be inserted.
        // method is declared VARCHAR(8). authorities is a single TEXT column that receives the
        // whole UUID set written by writeValue. repository is indexed.
        session.executeSql(new String[]{
                "CREATE TABLE security_resource(" +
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
                        "face VARCHAR(128) NOT NULL," +
                        "repository VARCHAR(128) NOT NULL," +
                        "property VARCHAR(64)," +
                        "method VARCHAR(8)," +
                        "label VARCHAR(128)," +
                        "comments TEXT," +
                        "authorities TEXT);",
                "CREATE INDEX IF NOT EXISTS idx_security_resource_repository ON security_resource(repository);"
        });
    }

    /**
     * Names the syncId key, whose uuid column is unique and required.
     */
    @Override
    public String getAuthority() {
        return "syncId";
    }

    @Override
    public <T> T readValue(T instance, DataAccess cursor) {
        castTo(instance);
        SecurityResource resource = (SecurityResource) instance;
        // id, es and the inherited sync fields are assigned straight to fields. The resource's own
        // string columns go through setters, except comments.
        cursor.getLong("id").accept(a -> resource.id = a);
        cursor.getInt("es").accept(a -> resource.es = a);
        cursor.getString("sync").accept(a -> resource.sync = a);
        cursor.getUuid("syncId").accept(a -> resource.syncId = a);
        cursor.getLong("syncTaskId").accept(a -> resource.syncTaskId = a);
        cursor.getBoolean("enabled").accept(a -> resource.enabled = a);
        cursor.getBoolean("deleted").accept(a -> resource.deleted = a);
        cursor.getBoolean("shared").accept(a -> resource.shared = a);
        cursor.getUuid("assignTo").accept(a -> resource.assignTo = a);
        cursor.getString("assignToPath").accept(a -> resource.assignToPath = a);
        cursor.getString("assignToLabel").accept(a -> resource.assignToLabel = a);
        cursor.getString("face").accept(resource::setFace);
        cursor.getString("repository").accept(resource::setRepository);
        cursor.getString("property").accept(resource::setProperty);
        cursor.getString("method").accept(resource::setMethod);
        cursor.getString("label").accept(resource::setLabel);
        cursor.getString("comments").accept(a -> resource.comments = a);
        // getUuidList yields a collection that setAuthorities stores directly if it is a Set, and
        // otherwise copies into a HashSet, dropping duplicate UUIDs.
        cursor.getUuidList("authorities").accept(resource::setAuthorities);
        return instance;
    }

    @Override
    public <T> ContentValuesSink writeValue(T instance, ContentValuesSink cv) {
        castTo(instance);
        SecurityResource resource = (SecurityResource) instance;
        // Writes the same eighteen keys that readValue reads; keep both methods and aliasMap in
        // step.
        cv.put("id", resource.id);
        cv.put("es", resource.es);
        cv.put("sync", resource.sync);
        cv.put("syncId", resource.syncId);
        cv.put("syncTaskId", resource.syncTaskId);
        cv.put("enabled", resource.enabled);
        cv.put("deleted", resource.deleted);
        cv.put("shared", resource.shared);
        cv.put("assignTo", resource.assignTo);
        cv.put("assignToPath", resource.assignToPath);
        cv.put("assignToLabel", resource.assignToLabel);
        cv.put("face", resource.getFace());
        cv.put("repository", resource.getRepository());
        cv.put("property", resource.getProperty());
        cv.put("method", resource.getMethod());
        cv.put("label", resource.label);
        cv.put("comments", resource.comments);
        // Unlike the other keys, authorities is written together with its target name,
        // securityAuthorities, which is the labelMap value for this key.
        cv.put("authorities", "securityAuthorities", resource.getAuthorities());
        return cv;
    }

    /**
     * name and path both return the MenuButtonInfo name, securityResources, the same string
     * SecurityResourceNotifier passes to its store.
     */
    @Override
    public String name() {
        return "securityResources";
    }

    @Override
    public String path() {
        return "securityResources";
    }

    /**
     * The unchecked cast always yields SecurityResource.class, whatever T the caller binds.
     */
    @Override
    public <T> Class<T> type() {
        return (Class<T>) SecurityResource.class;
    }
}
