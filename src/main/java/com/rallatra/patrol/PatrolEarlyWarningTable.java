/*
 * Maps PatrolEarlyWarning entities to the SQLite table patrol_early_warning. The constructor fills
 * aliasMap, which ties each property key to a column, and descriptionMap, which ties it to a
 * remote field. createTables builds the table and a timestamp index. readValue and writeValue copy
 * values between the entity and a cursor or ContentValuesSink, keyed by property names such as
 * syncId rather than column names such as uuid.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.EntitySchema;

@MenuButtonInfo(api=EntitySchema.class, name="patrolEarlyWarnings")
public class PatrolEarlyWarningTable extends PatrolModelBase {

    /**
     * Only id has a column alias but no remote name, so it stays local. syncId is stored in column
     * uuid and exchanged remotely as id, and sync is exchanged as lastModifiedDate.
     */
    public PatrolEarlyWarningTable() {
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
        aliasMap.put("content", "content");
        aliasMap.put("choose", "choose");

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
        descriptionMap.put("content", "content");
        descriptionMap.put("choose", "choose");
    }

    @Override
    public String path() {
        return "patrolEarlyWarnings";
    }

    @Override
    public String name() {
        return "patrolEarlyWarnings";
    }

    @Override
    public int version() {
        return 1;
    }

    @Override
    public String getSchemaName() {
        return "patrol_early_warning";
    }

    @Override
    public String getAuthority() {
        // Records are identified by the property key syncId, which is backed by the unique uuid
        // column rather than the local integer id.
        return "syncId";
    }

    @Override
    public String id() {
        return "id";
    }

    @Override
    public void createTables(EntityStore<?> store) {
        // uuid, enabled, deleted and timestamp are NOT NULL, so writes without them fail. Unlike
        // the index statement, the table statement has no IF NOT EXISTS, so it expects the table
        // to be absent.
        String sql1 = "CREATE TABLE patrol_early_warning(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,shared BOOLEAN,assign_to VARCHAR(36),assign_to_path VARCHAR(64),assign_to_label TEXT,signatory VARCHAR(64),signature VARCHAR(36),timestamp DATETIME NOT NULL,content TEXT,choose BOOLEAN);";
        String sql2 = "CREATE INDEX IF NOT EXISTS idx_patrol_early_warning_timestamp ON patrol_early_warning(timestamp);";
        store.executeSql(new String[]{sql1, sql2});
    }

    @Override
    public <T> T readValue(T value, DataAccess cursor) {
        castTo(value);
        PatrolEarlyWarning entity = (PatrolEarlyWarning) value;
        // Each assignment runs only when the cursor yields a value, so a missing value leaves the
        // entity's current field untouched.
        cursor.getLong("id").ifPresent((v) -> entity.id = v);
        cursor.getInt("es").ifPresent((v) -> entity.es = v);
        cursor.getString("sync").ifPresent((v) -> entity.sync = v);
        cursor.getUuid("syncId").ifPresent((v) -> entity.syncId = v);
        cursor.getLong("syncTaskId").ifPresent((v) -> entity.syncTaskId = v);
        cursor.getBoolean("enabled").ifPresent((v) -> entity.enabled = v);
        cursor.getBoolean("deleted").ifPresent((v) -> entity.deleted = v);
        cursor.getBoolean("shared").ifPresent((v) -> entity.shared = v);
        cursor.getUuid("assignTo").ifPresent((v) -> entity.assignTo = v);
        cursor.getString("assignToPath").ifPresent((v) -> entity.assignToPath = v);
        cursor.getString("assignToLabel").ifPresent((v) -> entity.assignToLabel = v);
        cursor.getString("signatory").ifPresent((v) -> entity.signatory = v);
        cursor.getUuid("signature").ifPresent((v) -> entity.signature = v);
        cursor.getTimestamp("timestamp").ifPresent((v) -> entity.timestamp = v);
        // content and choose go through setTitle and setActive, and writeValue mirrors them with
        // getTitle and isActive. These pairs must stay symmetric for a row to round-trip.
        cursor.getString("content").ifPresent((v) -> entity.setTitle(v));
        cursor.getBoolean("choose").ifPresent((v) -> entity.setActive(v));
        return value;
    }

    @Override
    public <T> ContentValuesSink writeValue(T value, ContentValuesSink contentValues) {
        castTo(value);
        PatrolEarlyWarning entity = (PatrolEarlyWarning) value;
        // Every property, including id, is put under the same keys that readValue reads, so a row
        // written here reads back into the same fields.
        contentValues.put("id", entity.id);
        contentValues.put("es", entity.es);
        contentValues.put("sync", entity.sync);
        contentValues.put("syncId", entity.syncId);
        contentValues.put("syncTaskId", entity.syncTaskId);
        contentValues.put("enabled", entity.enabled);
        contentValues.put("deleted", entity.deleted);
        contentValues.put("shared", entity.shared);
        contentValues.put("assignTo", entity.assignTo);
        contentValues.put("assignToPath", entity.assignToPath);
        contentValues.put("assignToLabel", entity.assignToLabel);
        contentValues.put("signatory", entity.signatory);
        contentValues.put("signature", entity.signature);
        contentValues.put("timestamp", entity.timestamp);
        contentValues.put("content", entity.getTitle());
        contentValues.put("choose", entity.isActive());
        return contentValues;
    }

    @Override
    public <T> Class<T> type() {
        // This is an unchecked cast. A caller expecting any class other than PatrolEarlyWarning
        // gets a ClassCastException where the result is used.
        Class<?> type = PatrolEarlyWarning.class;
        return (Class<T>) type;
    }
}
