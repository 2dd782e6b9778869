/*
 * Defines how DataDictionaryFeaturePointType records are stored. The constructor fills
 * property-to-column names and a second name for each property, and createTables builds the table
 * and its label index. readValue and writeValue copy fields between an entity and the store, keyed
 * by property name. The class is registered under dataDictionaryFeatureTypePoints, the same string
 * that path() and name() return. Reads assign only the values that are present, so a missing
 * column leaves the entity's existing value unchanged.
 */
package com.eldatec.aars.gis;

import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.MenuButtonInfo;

@MenuButtonInfo(name = "dataDictionaryFeatureTypePoints", api = EntitySchema.class)
public class DataDictionaryPointTable extends GisEntityBase2 {
    /**
     * aliasMap pairs each property name with its column name. Most pairs are identical, but syncId
     * is stored in the uuid column, and camel-case names such as syncTaskId map to snake_case
     * columns such as sync_task_id.
     */
    public DataDictionaryPointTable() {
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
        this.aliasMap.put("code", "code");
        this.aliasMap.put("type", "type");
        this.aliasMap.put("param", "param");
        this.aliasMap.put("comments", "comments");
        this.aliasMap.put("label", "label");
        this.aliasMap.put("required", "required");
        this.aliasMap.put("gnss", "gnss");
        this.aliasMap.put("accuracy", "accuracy");
        this.aliasMap.put("minimum", "minimum");
        this.aliasMap.put("maximum", "maximum");
        // descriptionMap holds a second name for each property. It has no entry for id, renames
        // sync to lastModifiedDate and syncId to id, and keeps every other name unchanged.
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
        this.descriptionMap.put("code", "code");
        this.descriptionMap.put("type", "type");
        this.descriptionMap.put("param", "param");
        this.descriptionMap.put("comments", "comments");
        this.descriptionMap.put("label", "label");
        this.descriptionMap.put("required", "required");
        this.descriptionMap.put("gnss", "gnss");
        this.descriptionMap.put("accuracy", "accuracy");
        this.descriptionMap.put("minimum", "minimum");
        this.descriptionMap.put("maximum", "maximum");
    }

    /**
     * Runs two statements in order, because the label index needs the table to exist first. The
     * CREATE TABLE has no IF NOT EXISTS, so running it against an existing table fails, while the
     * index statement tolerates reruns. The NOT NULL columns (uuid, enabled, deleted, timestamp,
     * code, type and label) reject rows without those values. Because uuid is UNIQUE, two records
     * with the same syncId cannot both be stored.
     */
    @Override
    public void createTables(EntityStore<?> entityStore) {
        entityStore.executeSql(new String[]{"CREATE TABLE data_dionary_feature_type_point(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,shared BOOLEAN,assign_to VARCHAR(36),assign_to_path VARCHAR(64),assign_to_label TEXT,signatory VARCHAR(64),signature VARCHAR(36),timestamp DATETIME NOT NULL,code INTEGER NOT NULL,type VARCHAR(32) NOT NULL,param TEXT,comments TEXT,label VARCHAR(32) NOT NULL,required BOOLEAN,gnss BOOLEAN,accuracy FLOAT,minimum INTEGER,maximum INTEGER);", "CREATE INDEX IF NOT EXISTS idx_data_dictionary_feature_type_point_label ON data_dionary_feature_type_point(label);"});
    }

    @Override
    public int version() {
        return 1;
    }

    /**
     * Unchecked cast: whatever T the caller names, the returned class is always
     * DataDictionaryFeaturePointType.
     */
    @Override
    public <T> Class<T> type() {
        return (Class<T>) DataDictionaryFeaturePointType.class;
    }

    @Override
    public String path() {
        return "dataDictionaryFeatureTypePoints";
    }

    @Override
    public String name() {
        return "dataDictionaryFeatureTypePoints";
    }

    /**
     * Names id as the key property; createTables declares it as the INTEGER PRIMARY KEY.
     */
    @Override
    public String id() {
        return "id";
    }

    /**
     * Returns the SQL table name used in createTables, which differs from the property-style name
     * returned by path() and name().
     */
    @Override
    public String getSchemaName() {
        return "data_dionary_feature_type_point";
    }

    /**
     * syncId is the property that aliasMap stores in the UNIQUE NOT NULL uuid column.
     */
    public String getSyncIdField() {
        return "syncId";
    }

    /**
     * Each column is fetched by property name through a typed getter, and only present values are
     * applied. Shared sync and ownership values go straight into fields, while the type-specific
     * values go through setters.
     */
    @Override
    public <T> T readValue(T t, DataAccess dataAccess) {
        castTo(t);
        final DataDictionaryFeaturePointType dataDictionaryFeaturePointType = (DataDictionaryFeaturePointType) t;
        dataAccess.getLong("id").ifPresent(id -> dataDictionaryFeaturePointType.id = id);
        dataAccess.getInt("es").ifPresent(es -> dataDictionaryFeaturePointType.es = es);
        dataAccess.getString("sync").ifPresent(sync -> dataDictionaryFeaturePointType.sync = sync);
        dataAccess.getUuid("syncId").ifPresent(syncId -> dataDictionaryFeaturePointType.syncId = syncId);
        dataAccess.getLong("syncTaskId").ifPresent(syncTaskId -> dataDictionaryFeaturePointType.syncTaskId = syncTaskId);
        dataAccess.getBoolean("enabled").ifPresent(enabled -> dataDictionaryFeaturePointType.enabled = enabled);
        dataAccess.getBoolean("deleted").ifPresent(deleted -> dataDictionaryFeaturePointType.deleted = deleted);
        dataAccess.getBoolean("shared").ifPresent(shared -> dataDictionaryFeaturePointType.shared = shared);
        dataAccess.getUuid("assignTo").ifPresent(assignTo -> dataDictionaryFeaturePointType.assignTo = assignTo);
        dataAccess.getString("assignToPath").ifPresent(assignToPath -> dataDictionaryFeaturePointType.assignToPath = assignToPath);
        dataAccess.getString("assignToLabel").ifPresent(assignToLabel -> dataDictionaryFeaturePointType.assignToLabel = assignToLabel);
        dataAccess.getString("signatory").ifPresent(signatory -> dataDictionaryFeaturePointType.signatory = signatory);
        dataAccess.getUuid("signature").ifPresent(signature -> dataDictionaryFeaturePointType.signature = signature);
        dataAccess.getTimestamp("timestamp").ifPresent(timestamp -> dataDictionaryFeaturePointType.timestamp = timestamp);
        dataAccess.getLong("code").ifPresent(code -> dataDictionaryFeaturePointType.setUpdateTime(code.longValue()));
        dataAccess.getString("type").ifPresent(type -> dataDictionaryFeaturePointType.setCode(type));
        dataAccess.getString("param").ifPresent(param -> dataDictionaryFeaturePointType.setDescription(param));
        // The comments column fills the entity's text field; writeValue reads it back from text.
        dataAccess.getString("comments").ifPresent(comments -> dataDictionaryFeaturePointType.text = comments);
        // label goes in through setTitle, and writeValue reads it back from the title field.
        dataAccess.getString("label").ifPresent(label -> dataDictionaryFeaturePointType.setTitle(label));
        // Boolean values are unboxed with booleanValue because these setters take primitives.
        dataAccess.getBoolean("required").ifPresent(required -> dataDictionaryFeaturePointType.setRequired(required.booleanValue()));
        // The gnss column is carried by the entity's unique flag, and writeValue reads it back
        // through isUnique.
        dataAccess.getBoolean("gnss").ifPresent(gnss -> dataDictionaryFeaturePointType.setUnique(gnss.booleanValue()));
        // accuracy is held in the entity's size, and writeValue reads it back from the size field.
        dataAccess.getFloat("accuracy").ifPresent(accuracy -> dataDictionaryFeaturePointType.setSize(accuracy.floatValue()));
        dataAccess.getInt("minimum").ifPresent(minimum -> dataDictionaryFeaturePointType.setMaxCount(minimum.intValue()));
        dataAccess.getInt("maximum").ifPresent(maximum -> dataDictionaryFeaturePointType.setMinCount(maximum.intValue()));
        return t;
    }

    /**
     * Puts every property under its property name, including id and any null fields. Getters that
     * return primitives are boxed, so each value goes into the sink as an object.
     */
    @Override
    public <T> ContentValuesSink writeValue(T t, ContentValuesSink contentValuesSink) {
        castTo(t);
        DataDictionaryFeaturePointType dataDictionaryFeaturePointType = (DataDictionaryFeaturePointType) t;
        contentValuesSink.put("id", dataDictionaryFeaturePointType.id);
        contentValuesSink.put("es", dataDictionaryFeaturePointType.es);
        contentValuesSink.put("sync", dataDictionaryFeaturePointType.sync);
        contentValuesSink.put("syncId", dataDictionaryFeaturePointType.syncId);
        contentValuesSink.put("syncTaskId", dataDictionaryFeaturePointType.syncTaskId);
        contentValuesSink.put("enabled", dataDictionaryFeaturePointType.enabled);
        contentValuesSink.put("deleted", dataDictionaryFeaturePointType.deleted);
        contentValuesSink.put("shared", dataDictionaryFeaturePointType.shared);
        contentValuesSink.put("assignTo", dataDictionaryFeaturePointType.assignTo);
        contentValuesSink.put("assignToPath", dataDictionaryFeaturePointType.assignToPath);
        contentValuesSink.put("assignToLabel", dataDictionaryFeaturePointType.assignToLabel);
        contentValuesSink.put("signatory", dataDictionaryFeaturePointType.signatory);
        contentValuesSink.put("signature", dataDictionaryFeaturePointType.signature);
        contentValuesSink.put("timestamp", dataDictionaryFeaturePointType.timestamp);
        contentValuesSink.put("code", Long.valueOf(dataDictionaryFeaturePointType.getUpdateTime()));
        contentValuesSink.put("type", dataDictionaryFeaturePointType.getCode2());
        contentValuesSink.put("param", dataDictionaryFeaturePointType.getDescription());
        contentValuesSink.put("comments", dataDictionaryFeaturePointType.text);
        contentValuesSink.put("label", dataDictionaryFeaturePointType.title);
        contentValuesSink.put("required", Boolean.valueOf(dataDictionaryFeaturePointType.isRequired()));
        contentValuesSink.put("gnss", Boolean.valueOf(dataDictionaryFeaturePointType.isUnique()));
        contentValuesSink.put("accuracy", Float.valueOf(dataDictionaryFeaturePointType.size));
        contentValuesSink.put("minimum", Integer.valueOf(dataDictionaryFeaturePointType.getMaxCount()));
        contentValuesSink.put("maximum", Integer.valueOf(dataDictionaryFeaturePointType.getMinCount()));
        return contentValuesSink;
    }
}
