/*
 * Maps DataDictionaryBoolean entities to the data_dionary_feature_attribute_boolean table.
 * writeValue copies entity fields into a sink keyed by property name, readValue copies the values
 * a row provides back onto an entity, and the constructor's aliasMap ties each property to its SQL
 * column. createTables builds the table and a label index, and the remaining overrides report the
 * key property, table name, entity class and schema version 1 to the framework. writeValue,
 * readValue, aliasMap and the CREATE TABLE column list must be kept in step when a property is
 * added or renamed.
 */
package com.eldatec.aars.gis;

import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.MenuButtonInfo;

@MenuButtonInfo(api = EntitySchema.class, name = "dataDictionaryFeatureAttributeBooleans")
public class DataDictionaryBooleanTable extends GisEntityBase2 {
    @Override
    public <T> ContentValuesSink writeValue(T t, ContentValuesSink contentValuesSink) {
        castTo(t);
        DataDictionaryBoolean entry = (DataDictionaryBoolean) t;
        contentValuesSink.put("id", entry.id);
        contentValuesSink.put("es", entry.es);
        contentValuesSink.put("sync", entry.sync);
        contentValuesSink.put("syncId", entry.syncId);
        contentValuesSink.put("syncTaskId", entry.syncTaskId);
        contentValuesSink.put("enabled", entry.enabled);
        contentValuesSink.put("deleted", entry.deleted);
        contentValuesSink.put("shared", entry.shared);
        contentValuesSink.put("assignTo", entry.assignTo);
        contentValuesSink.put("assignToPath", entry.assignToPath);
        contentValuesSink.put("assignToLabel", entry.assignToLabel);
        contentValuesSink.put("signatory", entry.signatory);
        contentValuesSink.put("signature", entry.signature);
        contentValuesSink.put("timestamp", entry.timestamp);
        contentValuesSink.put("label", entry.label);
        return contentValuesSink;
    }

    /**
     * Property names are the keys of both maps. aliasMap gives the SQL column, which differs only
     * for syncId to uuid and the snake_case fields, for example assignToPath to assign_to_path.
     * descriptionMap gives a second name per property, such as sync to lastModifiedDate and syncId
     * to id, and has no entry for id itself.
     */
    public DataDictionaryBooleanTable() {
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
    }

    @Override
    public <T> T readValue(final T t, DataAccess dataAccess) {
        castTo(t);
        final DataDictionaryBoolean entry = (DataDictionaryBoolean) t;
        dataAccess.getLong("id").ifPresent(l -> entry.id = l);
        dataAccess.getInt("es").ifPresent(num -> entry.es = num);
        dataAccess.getString("sync").ifPresent(str -> entry.sync = str);
        dataAccess.getUuid("syncId").ifPresent(uuid -> entry.syncId = uuid);
        dataAccess.getLong("syncTaskId").ifPresent(l -> entry.syncTaskId = l);
        dataAccess.getBoolean("enabled").ifPresent(bool -> entry.enabled = bool);
        dataAccess.getBoolean("deleted").ifPresent(bool -> entry.deleted = bool);
        dataAccess.getBoolean("shared").ifPresent(bool -> entry.shared = bool);
        dataAccess.getUuid("assignTo").ifPresent(uuid -> entry.assignTo = uuid);
        dataAccess.getString("assignToPath").ifPresent(str -> entry.assignToPath = str);
        dataAccess.getString("assignToLabel").ifPresent(str -> entry.assignToLabel = str);
        dataAccess.getString("signatory").ifPresent(str -> entry.signatory = str);
        dataAccess.getUuid("signature").ifPresent(uuid -> entry.signature = uuid);
        dataAccess.getTimestamp("timestamp").ifPresent(timestamp -> entry.timestamp = timestamp);
        // label goes through setLabel, while the inherited fields are assigned directly.
        dataAccess.getString("label").ifPresent(str -> entry.setLabel(str));
        return t;
    }

    @Override
    public int version() {
        return 1;
    }

    @Override
    public void createTables(EntityStore<?> store) {
        store.executeSql(new String[]{"CREATE TABLE data_dionary_feature_attribute_boolean(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,shared BOOLEAN,assign_to VARCHAR(36),assign_to_path VARCHAR(64),assign_to_label TEXT,signatory VARCHAR(64),signature VARCHAR(36),timestamp DATETIME NOT NULL,label VARCHAR(32) NOT NULL);", "CREATE INDEX IF NOT EXISTS idx_data_dictionary_feature_attribute_boolean_label ON data_dionary_feature_attribute_boolean(label);"});
    }

    @Override
    public String getAuthority() {
        return "syncId";
    }

    @Override
    public String getSchemaName() {
        return "data_dionary_feature_attribute_boolean";
    }

    @Override
    public String id() {
        return "id";
    }

    @Override
    public String name() {
        return "dataDictionaryFeatureAttributeBooleans";
    }

    @Override
    public String path() {
        return "dataDictionaryFeatureAttributeBooleans";
    }

    @Override
    public <T> Class<T> type() {
        return (Class<T>) DataDictionaryBoolean.class;
    }
}
