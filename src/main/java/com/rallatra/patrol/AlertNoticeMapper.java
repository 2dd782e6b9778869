/*
 * Maps AlertNotice objects to and from the alert_notice SQL table. The constructor fills aliasMap
 * from property names to the column names used in createTables, and labelMap from property names
 * to a second set of names. writeValue copies every property into a ContentValuesSink under its
 * property name, and readValue copies back only the keys the DataAccess reports as present.
 * Property keys must agree across both maps, writeValue, readValue and the column list, so adding
 * a field means editing all five places together.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.MenuButtonInfo;

/**
 * Schema mapping for entity AlertNotice.
 */
@MenuButtonInfo(api = EntitySchema.class, name = "alertNotices")
public class AlertNoticeMapper extends PatrolEntityBase {

    /**
     * labelMap gets no entry for id, so only aliasMap covers that key; every other property
     * appears in both maps.
     */
    public AlertNoticeMapper() {
        // init field mapping aliases and labels
        aliasMap.put("id", "id");
        aliasMap.put("es", "es");
        aliasMap.put("sync", "sync");
        // syncId is the one base property whose column name differs from a snake_case form of its
        // key: it lives in uuid, which the table declares UNIQUE NOT NULL.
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

        labelMap.put("es", "es");
        // sync and syncId are the only labels that differ from their own keys: sync is labelled
        // lastModifiedDate and syncId is labelled id.
        labelMap.put("sync", "lastModifiedDate");
        labelMap.put("syncId", "id");
        labelMap.put("enabled", "enabled");
        labelMap.put("deleted", "deleted");
        labelMap.put("shared", "shared");
        labelMap.put("assignTo", "assignTo");
        labelMap.put("assignToPath", "assignToPath");
        labelMap.put("assignToLabel", "assignToLabel");
        labelMap.put("signatory", "signatory");
        labelMap.put("signature", "signature");
        labelMap.put("timestamp", "timestamp");
        labelMap.put("content", "content");
        labelMap.put("choose", "choose");
    }

    @Override
    public String getAuthority() {
        // Returns the property key syncId, not a column name; through aliasMap it resolves to the
        // uuid column.
        return "syncId";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String id() {
        // Property key of the local row id, backed by the INTEGER PRIMARY KEY column id.
        return "id";
    }

    @Override
    public String getSchemaName() {
        // Must stay equal to the table name used in both statements of createTables.
        return "alert_notice";
    }

    @Override
    public <T> Class<T> type() {
        // Unchecked cast: the caller picks T, so assigning the result to an unrelated Class type
        // compiles and fails only when used.
        return (Class<T>) AlertNotice.class;
    }

    @Override
    public String name() {
        return "alertNotices";
    }

    @Override
    public String path() {
        return "alertNotices";
    }

    @Override
    public void createTables(EntityStore<?> database) {
        // enabled, deleted, timestamp and uuid are NOT NULL, so SQLite refuses a row missing any
        // of them; the second statement adds an index on timestamp and carries IF NOT EXISTS while
        // the table statement does not.
        database.executeSql(new String[]{"CREATE TABLE alert_notice(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,shared BOOLEAN,assign_to VARCHAR(36),assign_to_path VARCHAR(64),assign_to_label TEXT,signatory VARCHAR(64),signature VARCHAR(36),timestamp DATETIME NOT NULL,content TEXT,choose BOOLEAN);",
                "CREATE INDEX IF NOT EXISTS idx_alert_notice_timestamp ON alert_notice(timestamp);"});
    }

    @Override
    public int version() {
        return 1;
    }

    @Override
    public <T> ContentValuesSink writeValue(T value, ContentValuesSink values) {
        castTo(value);
        // value must be an AlertNotice; any other object throws ClassCastException here.
        AlertNotice model = (AlertNotice) value;
        values.put("id", model.id);
        values.put("es", model.es);
        values.put("sync", model.sync);
        values.put("syncId", model.syncId);
        values.put("syncTaskId", model.syncTaskId);
        values.put("enabled", model.enabled);
        values.put("deleted", model.deleted);
        values.put("shared", model.shared);
        values.put("assignTo", model.assignTo);
        values.put("assignToPath", model.assignToPath);
        values.put("assignToLabel", model.assignToLabel);
        values.put("signatory", model.signatory);
        values.put("signature", model.signature);
        values.put("timestamp", model.timestamp);
        // The two AlertNotice fields go through its accessors, while the inherited fields are read
        // directly.
        values.put("content", model.getContent());
        values.put("choose", model.isChoose());
        return values;
    }

    @Override
    public <T> T readValue(T value, DataAccess values) {
        castTo(value);
        AlertNotice model = (AlertNotice) value;
        // Each getter yields an optional value; ifPresent means a key missing from values leaves
        // that model field as it was, so readValue can update an object partially.
        values.getLong("id").ifPresent(v -> model.id = v);
        values.getInt("es").ifPresent(v -> model.es = v);
        values.getString("sync").ifPresent(v -> model.sync = v);
        values.getUuid("syncId").ifPresent(v -> model.syncId = v);
        values.getLong("syncTaskId").ifPresent(v -> model.syncTaskId = v);
        values.getBoolean("enabled").ifPresent(v -> model.enabled = v);
        values.getBoolean("deleted").ifPresent(v -> model.deleted = v);
        values.getBoolean("shared").ifPresent(v -> model.shared = v);
        values.getUuid("assignTo").ifPresent(v -> model.assignTo = v);
        values.getString("assignToPath").ifPresent(v -> model.assignToPath = v);
        values.getString("assignToLabel").ifPresent(v -> model.assignToLabel = v);
        values.getString("signatory").ifPresent(v -> model.signatory = v);
        values.getUuid("signature").ifPresent(v -> model.signature = v);
        values.getTimestamp("timestamp").ifPresent(v -> model.timestamp = v);
        values.getString("content").ifPresent(v -> model.setContent(v));
        values.getBoolean("choose").ifPresent(v -> model.setChoose(v));
        // Returns the same object that was passed in, now filled from values.
        return value;
    }
}
