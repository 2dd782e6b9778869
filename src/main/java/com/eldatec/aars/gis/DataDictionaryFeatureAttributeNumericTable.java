/*
 * Converts DataDictionaryFeatureAttributeNumeric objects to and from rows of the
 * data_dionary_feature_attribute_numeric table. writeValue pushes every field into a
 * ContentValuesSink under a property key, and readValue pulls the same keys back out of a
 * DataAccess. The constructor fills aliasMap, which turns each property key into its column name,
 * and descriptionMap, which gives each key a second name. createTables builds the table those
 * aliases point at. Any field that is added must get the same key in writeValue, readValue,
 * aliasMap and the CREATE TABLE text, or it will not survive a round trip.
 */
package com.eldatec.aars.gis;

import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.MenuButtonInfo;

@MenuButtonInfo(api = EntitySchema.class, name = "dataDictionaryFeatureAttributeNumerics")
public class DataDictionaryFeatureAttributeNumericTable extends GisEntityBase2 {

    @Override
    public <T> ContentValuesSink writeValue(T t, ContentValuesSink si) {
        castTo(t);
        DataDictionaryFeatureAttributeNumeric m = (DataDictionaryFeatureAttributeNumeric) t;
        si.put("id", m.id);
        si.put("es", m.es);
        si.put("sync", m.sync);
        si.put("syncId", m.syncId);
        si.put("syncTaskId", m.syncTaskId);
        si.put("enabled", m.enabled);
        si.put("deleted", m.deleted);
        si.put("shared", m.shared);
        si.put("assignTo", m.assignTo);
        si.put("assignToPath", m.assignToPath);
        si.put("assignToLabel", m.assignToLabel);
        si.put("signatory", m.signatory);
        si.put("signature", m.signature);
        si.put("timestamp", m.timestamp);
        // The constraint fields are read through accessors, while the shared entity fields above
        // are read directly from public fields.
        si.put("required", m.isRequired());
        si.put("unique", m.isUnique());
        si.put("index", m.isIndex());
        si.put("decimal", m.getDecimal());
        si.put("minmum", m.getMinmum());
        si.put("maxmim", m.getMaxmim());
        si.put("defaultValue", m.getDefaultValue());
        // The "label" key holds label. readValue writes it back through setLabel.
        si.put("label", m.label);
        return si;
    }

    /**
     * Holds two key maps with the same keys, except that "id" appears only in aliasMap. For
     * example "sync" becomes column sync and description "lastModifiedDate", while "syncId"
     * becomes column uuid and description "id".
     */
    public DataDictionaryFeatureAttributeNumericTable() {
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
        this.aliasMap.put("required", "required");
        this.aliasMap.put("unique", "unique");
        this.aliasMap.put("index", "index");
        this.aliasMap.put("decimal", "decimal");
        this.aliasMap.put("minmum", "minmum");
        this.aliasMap.put("maxmim", "maxmim");
        // The property is called defaultValue, but the column is the SQL keyword default, which is
        // why the DDL quotes it.
        this.aliasMap.put("defaultValue", "default");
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
        this.descriptionMap.put("required", "required");
        this.descriptionMap.put("unique", "unique");
        this.descriptionMap.put("index", "index");
        this.descriptionMap.put("decimal", "decimal");
        this.descriptionMap.put("minmum", "minmum");
        this.descriptionMap.put("maxmim", "maxmim");
        this.descriptionMap.put("defaultValue", "defaultValue");
        this.descriptionMap.put("label", "label");
    }

    @Override
    public <T> T readValue(T t, DataAccess as) {
        castTo(t);
        DataDictionaryFeatureAttributeNumeric m = (DataDictionaryFeatureAttributeNumeric) t;
        as.getLong("id").accept(x -> m.id = x);
        as.getInt("es").accept(x -> m.es = x);
        as.getString("sync").accept(x -> m.sync = x);
        as.getUuid("syncId").accept(x -> m.syncId = x);
        as.getLong("syncTaskId").accept(x -> m.syncTaskId = x);
        as.getBoolean("enabled").accept(x -> m.enabled = x);
        as.getBoolean("deleted").accept(x -> m.deleted = x);
        as.getBoolean("shared").accept(x -> m.shared = x);
        as.getUuid("assignTo").accept(x -> m.assignTo = x);
        as.getString("assignToPath").accept(x -> m.assignToPath = x);
        as.getString("assignToLabel").accept(x -> m.assignToLabel = x);
        as.getString("signatory").accept(x -> m.signatory = x);
        as.getUuid("signature").accept(x -> m.signature = x);
        as.getTimestamp("timestamp").accept(x -> m.timestamp = x);
        // The constraint setters take primitives, so the boxed value is unwrapped with
        // booleanValue, intValue or floatValue before the call.
        as.getBoolean("required").accept(x -> m.setRequired(x.booleanValue()));
        as.getBoolean("unique").accept(x -> m.setUnique(x.booleanValue()));
        as.getBoolean("index").accept(x -> m.setIndex(x.booleanValue()));
        as.getInt("decimal").accept(x -> m.setDecimal(x.intValue()));
        as.getFloat("minmum").accept(x -> m.setMinmum(x.floatValue()));
        as.getFloat("maxmim").accept(x -> m.setMaxmim(x.floatValue()));
        as.getString("defaultValue").accept(x -> m.setDefaultValue(x));
        as.getString("label").accept(x -> m.setLabel(x));
        return t;
    }

    @Override
    public String getAuthority() {
        return "syncId";
    }

    @Override
    public void createTables(EntityStore<?> sg) {
        // Runs two statements in order: the table first, then the label index, which needs the
        // table to exist. unique, index and default are SQL keywords, so they are double-quoted as
        // column names. label, timestamp, enabled and deleted are NOT NULL, so an insert that
        // leaves any of them null fails.
        sg.executeSql(new String[]{"CREATE TABLE data_dionary_feature_attribute_numeric(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,shared BOOLEAN,assign_to VARCHAR(36),assign_to_path VARCHAR(64),assign_to_label TEXT,signatory VARCHAR(64),signature VARCHAR(36),timestamp DATETIME NOT NULL,required BOOLEAN,\"unique\" BOOLEAN,\"index\" BOOLEAN,decimal INTEGER,minmum FLOAT,maxmim FLOAT,\"default\" TEXT,label VARCHAR(32) NOT NULL);", "CREATE INDEX IF NOT EXISTS idx_data_dictionary_feature_attribute_numeric_label ON data_dionary_feature_attribute_numeric(label);"});
    }

    @Override
    public String getSchemaName() {
        // Must match the table name in createTables exactly.
        return "data_dionary_feature_attribute_numeric";
    }

    @Override
    public String id() {
        return "id";
    }

    @Override
    public String name() {
        return "dataDictionaryFeatureAttributeNumerics";
    }

    @Override
    public String path() {
        return "dataDictionaryFeatureAttributeNumerics";
    }

    @Override
    public <T> Class<T> type() {
        // Unchecked cast; the caller's T is assumed to be DataDictionaryFeatureAttributeNumeric.
        return (Class<T>) DataDictionaryFeatureAttributeNumeric.class;
    }

    @Override
    public int version() {
        return 1;
    }
}
