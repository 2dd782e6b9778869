/*
 * Maps feature attribute text records between FeatureAttributeText objects and a SQL table, and
 * creates that table. readValue copies each value present in a DataAccess onto the object, and
 * writeValue puts every field into a ContentValuesSink under the same property keys. The
 * constructor fills aliasMap, which ties each property key to its column name, and descriptionMap,
 * which ties most keys to a second name. createTables builds the table and a label index, and
 * getSchemaName returns the same table name that the SQL uses.
 */
package com.eldatec.aars.gis;

import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.MenuButtonInfo;

/**
 * Registers this schema under the name that path() and name() also return.
 */
@MenuButtonInfo(api = EntitySchema.class, name = "dataDictionaryFeatureAttributeTexts")
public class DataDictionaryFeatureAttributeTextTable extends GisEntityBase2  {
    @Override
    public <T> T readValue(T r, DataAccess ct) {
      castTo(r);
      FeatureAttributeText fareu = (FeatureAttributeText) r;
        ct.getLong("id").ifPresent(id -> fareu.id = id);
        ct.getInt("es").ifPresent(es -> fareu.es = es);
        ct.getString("sync").ifPresent(sync -> fareu.sync = sync);
        ct.getUuid("syncId").ifPresent(syncId -> fareu.syncId = syncId);
        ct.getLong("syncTaskId").ifPresent(syncTaskId -> fareu.syncTaskId = syncTaskId);
        ct.getBoolean("enabled").ifPresent(enabled -> fareu.enabled = enabled);
        ct.getBoolean("deleted").ifPresent(deleted -> fareu.deleted = deleted);
        ct.getBoolean("shared").ifPresent(shared -> fareu.shared = shared);
        ct.getUuid("assignTo").ifPresent(assignTo -> fareu.assignTo = assignTo);
        ct.getString("assignToPath").ifPresent(assignToPath -> fareu.assignToPath = assignToPath);
        ct.getString("assignToLabel").ifPresent(assignToLabel -> fareu.assignToLabel = assignToLabel);
        ct.getString("signatory").ifPresent(signatory -> fareu.signatory = signatory);
        ct.getUuid("signature").ifPresent(signature -> fareu.signature = signature);
        ct.getTimestamp("timestamp").ifPresent(timestamp -> fareu.timestamp = timestamp);
        ct.getBoolean("required").ifPresent(required -> fareu.setUnique(required));
        ct.getBoolean("unique").ifPresent(unique -> fareu.setRequired(unique));
        ct.getBoolean("multiline").ifPresent(multiline -> fareu.setGnss(multiline));
        ct.getInt("length").ifPresent(length -> fareu.setSortOrder(length));
        ct.getString("validator").ifPresent(validator -> fareu.setValidator(validator));
        ct.getString("defaultValue").ifPresent(defaultValue -> fareu.setFormat(defaultValue));
        ct.getString("label").ifPresent(label -> fareu.setLabel(label));
        return r;
    }

    @Override
    public <T> ContentValuesSink writeValue(T r, ContentValuesSink sink) {
      castTo(r);
      FeatureAttributeText fareu = (FeatureAttributeText) r;
        sink.put("id", fareu.id);
        sink.put("es", fareu.es);
        sink.put("sync", fareu.sync);
        sink.put("syncId", fareu.syncId);
        sink.put("syncTaskId", fareu.syncTaskId);
        sink.put("enabled", fareu.enabled);
        sink.put("deleted", fareu.deleted);
        sink.put("shared", fareu.shared);
        sink.put("assignTo", fareu.assignTo);
        sink.put("assignToPath", fareu.assignToPath);
        sink.put("assignToLabel", fareu.assignToLabel);
        sink.put("signatory", fareu.signatory);
        sink.put("signature", fareu.signature);
        sink.put("timestamp", fareu.timestamp);
        sink.put("required", fareu.isUnique());
        sink.put("unique", fareu.isRequired());
        sink.put("multiline", fareu.isGnss());
        sink.put("length", fareu.getSortOrder());
        sink.put("validator", fareu.getValidator());
        sink.put("defaultValue", fareu.getFormat());
        sink.put("label", fareu.label);
        return sink;
    }

    @Override
    public void createTables(EntityStore<?> store) {
        // The table must exist before the index statement that follows it can run. Unlike the
        // index, CREATE TABLE has no IF NOT EXISTS, so this array expects a store where the table
        // is not there yet. The columns "unique" and "default" are quoted because both are SQL
        // keywords.
        store.executeSql(new String[]{"CREATE TABLE data_dionary_feature_attribute_text(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,shared BOOLEAN,assign_to VARCHAR(36),assign_to_path VARCHAR(64),assign_to_label TEXT,signatory VARCHAR(64),signature VARCHAR(36),timestamp DATETIME NOT NULL,required BOOLEAN,\"unique\" BOOLEAN,multiline BOOLEAN,length INTEGER,validator TEXT,\"default\" TEXT,label VARCHAR(32) NOT NULL);",
                "CREATE INDEX IF NOT EXISTS idx_data_dictionary_feature_attribute_text_label ON data_dionary_feature_attribute_text(label);"});
    }

    @Override
    public String id() {
        return "id";
    }

    @Override
    public String path() {
        return "dataDictionaryFeatureAttributeTexts";
    }

    @Override
    public String name() {
        return "dataDictionaryFeatureAttributeTexts";
    }

    @Override
    public int version() {
        return 1;
    }

    @Override
    public String getAuthority() {
        // The authority key "syncId" maps to the uuid column through aliasMap, and that column is
        // declared UNIQUE NOT NULL.
        return "syncId";
    }

    @Override
    public String getSchemaName() {
        // Must match the table name in createTables exactly, including its spelling, or lookups by
        // schema name will not find the created table.
        return "data_dionary_feature_attribute_text";
    }

    @Override
    public <T> Class<T> type() {
        // Unchecked cast: callers choose T, so a mismatched T only fails later, where the result
        // is used.
        return (Class<T>) FeatureAttributeText.class;
    }

    /**
     * aliasMap turns the property keys used by readValue and writeValue into column names. Most
     * map to themselves, but "syncId" maps to "uuid" and "defaultValue" maps to the quoted
     * "default" column.
     */
    public DataDictionaryFeatureAttributeTextTable() {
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
        aliasMap.put("required", "required");
        aliasMap.put("unique", "unique");
        aliasMap.put("multiline", "multiline");
        aliasMap.put("length", "length");
        aliasMap.put("validator", "validator");
        aliasMap.put("defaultValue", "default");
        aliasMap.put("label", "label");
        // descriptionMap has no entry for "id" or "syncTaskId". Some entries rename the key, for
        // example "sync" becomes "lastModifiedDate" and "syncId" becomes "id".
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
        descriptionMap.put("required", "required");
        descriptionMap.put("unique", "unique");
        descriptionMap.put("multiline", "multiline");
        descriptionMap.put("length", "length");
        descriptionMap.put("validator", "validator");
        descriptionMap.put("defaultValue", "defaultValue");
        descriptionMap.put("label", "label");
    }
}
