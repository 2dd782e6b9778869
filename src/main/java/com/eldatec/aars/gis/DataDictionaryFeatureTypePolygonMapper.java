/*
 * Maps DataDictionaryPolygonType objects to and from the data_dionary_feature_type_polygon table.
 * aliasMap ties each property key used by writeValue and readValue to its SQL column, and
 * descriptionMap gives each key a second name. createTables builds the table and a label index.
 * writeValue copies every property into the sink by key, and readValue sets only those fields for
 * which the source has a value. Several columns are filled through accessors whose names differ
 * from the column, and the two methods mirror each other, so any mapping change must be made on
 * both sides.
 */
package com.eldatec.aars.gis;

import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.MenuButtonInfo;

@MenuButtonInfo(api = EntitySchema.class, name = "dataDictionaryFeatureTypePolygons")
public class DataDictionaryFeatureTypePolygonMapper extends GisEntityBase2 {
    {
        // Keys are the property names passed to the sink and to DataAccess, and values are the
        // columns in createTables: syncId is stored in uuid, and the assign fields go to
        // snake_case columns.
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

        aliasMap.put("code", "code");
        aliasMap.put("type", "type");
        aliasMap.put("param", "param");
        aliasMap.put("comments", "comments");
        aliasMap.put("label", "label");
        aliasMap.put("required", "required");
        aliasMap.put("gnss", "gnss");
        aliasMap.put("accuracy", "accuracy");
        aliasMap.put("minimum", "minimum");
        aliasMap.put("maximum", "maximum");
        aliasMap.put("seconds", "seconds");
        aliasMap.put("meters", "meters");

        // Here "id" is the name given to syncId, and the key "id" itself has no entry, so under
        // these names a row is identified by its uuid, not its local integer key. sync is named
        // lastModifiedDate.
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
        descriptionMap.put("code", "code");
        descriptionMap.put("type", "type");
        descriptionMap.put("param", "param");
        descriptionMap.put("comments", "comments");
        descriptionMap.put("label", "label");
        descriptionMap.put("required", "required");
        descriptionMap.put("gnss", "gnss");
        descriptionMap.put("accuracy", "accuracy");
        descriptionMap.put("minimum", "minimum");
        descriptionMap.put("maximum", "maximum");
        descriptionMap.put("seconds", "seconds");
        descriptionMap.put("meters", "meters");
    }

    @Override
    public int version() {
        return 1;
    }

    @Override
    public <T> Class<T> type() {
        // The unchecked cast lets callers take the result as any Class<T>, but it always holds
        // DataDictionaryPolygonType.class.
        return (Class<T>) DataDictionaryPolygonType.class;
    }

    @Override
    public String id() {
        return "id";
    }

    @Override
    public String name() {
        return "dataDictionaryFeatureTypePolygons";
    }

    @Override
    public String path() {
        return "dataDictionaryFeatureTypePolygons";
    }

    @Override
    public String getAuthority() {
        // The authority key is syncId, the key aliased to the unique uuid column.
        return "syncId";
    }

    @Override
    public void createTables(EntityStore<?> sg) {
        // Seven columns are NOT NULL (uuid, enabled, deleted, timestamp, code, type and label), so
        // an insert with null in any of them fails. The table statement lacks IF NOT EXISTS while
        // the index has it, so this must run once per database.
        String[] statements = new String[]{
                "CREATE TABLE data_dionary_feature_type_polygon(" +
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
                "signatory VARCHAR(64)," +
                "signature VARCHAR(36)," +
                "timestamp DATETIME NOT NULL," +
                "code INTEGER NOT NULL," +
                "type VARCHAR(32) NOT NULL," +
                "param TEXT," +
                "comments TEXT," +
                "label VARCHAR(32) NOT NULL," +
                "required BOOLEAN," +
                "gnss BOOLEAN," +
                "accuracy FLOAT," +
                "minimum INTEGER," +
                "maximum INTEGER," +
                "seconds INTEGER," +
                "meters INTEGER" +
                ");",

                "CREATE INDEX IF NOT EXISTS idx_data_dictionary_feature_type_polygon_label " +
                "ON data_dionary_feature_type_polygon(label);"};
        // Statements run in array order, and the index needs the table to exist first.
        sg.executeSql(statements);
    }

    @Override
    public String getSchemaName() {
        // Must match the table name in createTables.
        return "data_dionary_feature_type_polygon";
    }

    @Override
    public <T> ContentValuesSink writeValue(T t, ContentValuesSink si) {
        castTo(t);
        // The explicit cast throws ClassCastException for any other entity type.
        DataDictionaryPolygonType o = (DataDictionaryPolygonType) t;

        si.put("id", o.id);
        si.put("es", o.es);
        si.put("sync", o.sync);
        si.put("syncId", o.syncId);
        si.put("syncTaskId", o.syncTaskId);
        si.put("enabled", o.enabled);
        si.put("deleted", o.deleted);
        si.put("shared", o.shared);
        si.put("assignTo", o.assignTo);
        si.put("assignToPath", o.assignToPath);
        si.put("assignToLabel", o.assignToLabel);
        si.put("signatory", o.signatory);
        si.put("signature", o.signature);
        si.put("timestamp", o.timestamp);
        // Columns are not all filled from same-named accessors: code takes getUpdateTime, type
        // takes getCode2, param takes getDescription, comments takes text and label takes title.
        si.put("code", o.getUpdateTime());
        si.put("type", o.getCode2());
        si.put("param", o.getDescription());
        si.put("comments", o.text);
        si.put("label", o.title);
        si.put("required", o.isRequired());
        si.put("gnss", o.isGnss());
        si.put("accuracy", o.accuracy);
        // minimum takes getDisplayOrder, seconds takes getPrecision and meters takes getMinimum.
        // readValue applies the matching setters, so a stored row reads back into the same fields.
        si.put("minimum", o.getDisplayOrder());
        si.put("maximum", o.getMaximum());
        si.put("seconds", o.getPrecision());
        si.put("meters", o.getMinimum());
        return si;
    }

    @Override
    public <T> T readValue(T t, DataAccess as) {
        castTo(t);
        DataDictionaryPolygonType o = (DataDictionaryPolygonType) t;

        // Each getter yields a value only when one is present. Otherwise the field keeps what the
        // passed object already held, so defaults or earlier values survive missing values.
        as.getLong("id").ifPresent(value -> o.id = value);
        as.getInt("es").ifPresent(value -> o.es = value);
        as.getString("sync").ifPresent(value -> o.sync = value);
        as.getUuid("syncId").ifPresent(value -> o.syncId = value);
        as.getLong("syncTaskId").ifPresent(value -> o.syncTaskId = value);
        as.getBoolean("enabled").ifPresent(value -> o.enabled = value);
        as.getBoolean("deleted").ifPresent(value -> o.deleted = value);
        as.getBoolean("shared").ifPresent(value -> o.shared = value);
        as.getUuid("assignTo").ifPresent(value -> o.assignTo = value);
        as.getString("assignToPath").ifPresent(value -> o.assignToPath = value);
        as.getString("assignToLabel").ifPresent(value -> o.assignToLabel = value);
        as.getString("signatory").ifPresent(value -> o.signatory = value);
        as.getUuid("signature").ifPresent(value -> o.signature = value);
        as.getTimestamp("timestamp").ifPresent(value -> o.timestamp = value);
        as.getLong("code").ifPresent(value -> o.setUpdateTime(value));
        as.getString("type").ifPresent(value -> o.setCode(value));
        as.getString("param").ifPresent(value -> o.setDescription(value));
        as.getString("comments").ifPresent(value -> o.text = value);
        as.getString("label").ifPresent(value -> o.setTitle(value));
        as.getBoolean("required").ifPresent(value -> o.setRequired(value));
        as.getBoolean("gnss").ifPresent(value -> o.setGnss(value));
        as.getFloat("accuracy").ifPresent(value -> o.setAccuracy(value));
        // Mirror of writeValue: minimum goes to setDisplayOrder, seconds to setPrecision and
        // meters to setMinimum.
        as.getInt("minimum").ifPresent(value -> o.setDisplayOrder(value));
        as.getInt("maximum").ifPresent(value -> o.setMaximum(value));
        as.getInt("seconds").ifPresent(value -> o.setPrecision(value));
        as.getInt("meters").ifPresent(value -> o.setMinimum(value));
        // Returns the same object it filled, not a copy.
        return t;
    }
}
