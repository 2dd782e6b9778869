/*
 * Maps DataDictionaryFeatureAttributeDatetime between its SQLite table, its field names and the
 * server's field names. aliasMap gives each field's column, descriptionMap gives each synced
 * field's server key, and createTables builds the table those columns live in. writeValue and
 * readValue both work in field names, so a field appears under the same key in aliasMap,
 * writeValue, readValue and, if it is synced, descriptionMap; adding one means changing all of
 * them and the CREATE TABLE statement. version() reports 1.
 */
package com.eldatec.aars.gis;

import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.MenuButtonInfo;

@MenuButtonInfo(api = EntitySchema.class, name = "dataDictionaryFeatureAttributeDatetimes")
public class DataDictionaryFeatureAttributeDatetimeSchema extends GisEntityBase2 {
    /**
     * id and syncTaskId have no descriptionMap entry, so they stay local. syncId goes out as the
     * server's "id", and sync goes out as "lastModifiedDate".
     */
    public DataDictionaryFeatureAttributeDatetimeSchema() {
        // Field-to-column pairs; columns differ from field names for syncId, syncTaskId, the three
        // assignTo fields and defaultValue.
        aliasMap.put("id", "id");
        aliasMap.put("es", "es");
        aliasMap.put("sync", "sync");
        // syncId is held in column uuid, which the table declares UNIQUE NOT NULL.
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
        aliasMap.put("index", "index");
        aliasMap.put("date", "date");
        aliasMap.put("time", "time");
        aliasMap.put("decimal", "decimal");
        aliasMap.put("minmum", "minmum");
        aliasMap.put("maxmim", "maxmim");
        // defaultValue lives in column default, which createTables must quote because default is
        // an SQL keyword.
        aliasMap.put("defaultValue", "default");
        aliasMap.put("label", "label");
        // Values here are server-side names, each equal to its field name except for sync and
        // syncId.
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
        descriptionMap.put("index", "index");
        descriptionMap.put("date", "date");
        descriptionMap.put("time", "time");
        descriptionMap.put("decimal", "decimal");
        descriptionMap.put("minmum", "minmum");
        descriptionMap.put("maxmim", "maxmim");
        descriptionMap.put("defaultValue", "defaultValue");
        descriptionMap.put("label", "label");
    }

    @Override
    public String getSchemaName() {
        return "data_dionary_feature_attribute_datetime";
    }

    @Override
    public String getAuthority() {
        return "syncId";
    }

    @Override
    public void createTables(EntityStore<?> sqLiteDatabase) {
        // unique, index and default are SQL keywords, so those column names are quoted. uuid,
        // enabled, deleted, timestamp and label are NOT NULL, so a row lacking any of them fails
        // to insert, and a repeated uuid is rejected. The second statement adds an index on label
        // and is skipped if that index already exists.
        sqLiteDatabase.executeSql(new String[]{"CREATE TABLE data_dionary_feature_attribute_datetime(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,shared BOOLEAN,assign_to VARCHAR(36),assign_to_path VARCHAR(64),assign_to_label TEXT,signatory VARCHAR(64),signature VARCHAR(36),timestamp DATETIME NOT NULL,required BOOLEAN,\"unique\" BOOLEAN,\"index\" BOOLEAN,date BOOLEAN,time BOOLEAN,decimal INTEGER,minmum FLOAT,maxmim FLOAT,\"default\" TEXT,label VARCHAR(32) NOT NULL);", "CREATE INDEX IF NOT EXISTS idx_data_dictionary_feature_attribute_datetime_label ON data_dionary_feature_attribute_datetime(label);"});
    }

    @Override
    public <T> ContentValuesSink writeValue(T object, ContentValuesSink contentValuesSink) {
        castTo(object);
        // The cast throws ClassCastException when object is not a
        // DataDictionaryFeatureAttributeDatetime.
        DataDictionaryFeatureAttributeDatetime entity = (DataDictionaryFeatureAttributeDatetime) object;
        // Keys here are field names, the same as the keys of aliasMap.
        contentValuesSink.put("id", entity.id);
        contentValuesSink.put("es", entity.es);
        contentValuesSink.put("sync", entity.sync);
        contentValuesSink.put("syncId", entity.syncId);
        contentValuesSink.put("syncTaskId", entity.syncTaskId);
        contentValuesSink.put("enabled", entity.enabled);
        contentValuesSink.put("deleted", entity.deleted);
        contentValuesSink.put("shared", entity.shared);
        contentValuesSink.put("assignTo", entity.assignTo);
        contentValuesSink.put("assignToPath", entity.assignToPath);
        contentValuesSink.put("assignToLabel", entity.assignToLabel);
        contentValuesSink.put("signatory", entity.signatory);
        contentValuesSink.put("signature", entity.signature);
        contentValuesSink.put("timestamp", entity.timestamp);
        // The attribute fields go through their getters; label has no getter and is read directly
        // below.
        contentValuesSink.put("required", entity.isRequired());
        contentValuesSink.put("unique", entity.isUnique());
        contentValuesSink.put("index", entity.isIndex());
        contentValuesSink.put("date", entity.isDate());
        contentValuesSink.put("time", entity.isTime());
        contentValuesSink.put("decimal", entity.getDecimal());
        contentValuesSink.put("minmum", entity.getMinmum());
        contentValuesSink.put("maxmim", entity.getMaxmim());
        contentValuesSink.put("defaultValue", entity.getDefaultValue());
        contentValuesSink.put("label", entity.label);
        return contentValuesSink;
    }

    @Override
    public int version() {
        return 1;
    }

    @Override
    public <T> T readValue(T object, DataAccess dataAccess) {
        castTo(object);
        DataDictionaryFeatureAttributeDatetime entity = (DataDictionaryFeatureAttributeDatetime) object;
        // Each field is assigned only when dataAccess yields a value for its key, so absent keys
        // leave the entity's current values, and the same instance passed in is returned.
        dataAccess.getLong("id").ifPresent(id -> entity.id = id);
        dataAccess.getInt("es").ifPresent(es -> entity.es = es);
        dataAccess.getString("sync").ifPresent(sync -> entity.sync = sync);
        dataAccess.getUuid("syncId").ifPresent(syncId -> entity.syncId = syncId);
        dataAccess.getLong("syncTaskId").ifPresent(syncTaskId -> entity.syncTaskId = syncTaskId);
        dataAccess.getBoolean("enabled").ifPresent(enabled -> entity.enabled = enabled);
        dataAccess.getBoolean("deleted").ifPresent(deleted -> entity.deleted = deleted);
        dataAccess.getBoolean("shared").ifPresent(shared -> entity.shared = shared);
        dataAccess.getUuid("assignTo").ifPresent(assignTo -> entity.assignTo = assignTo);
        dataAccess.getString("assignToPath").ifPresent(assignToPath -> entity.assignToPath = assignToPath);
        dataAccess.getString("assignToLabel").ifPresent(assignToLabel -> entity.assignToLabel = assignToLabel);
        dataAccess.getString("signatory").ifPresent(signatory -> entity.signatory = signatory);
        dataAccess.getUuid("signature").ifPresent(signature -> entity.signature = signature);
        dataAccess.getTimestamp("timestamp").ifPresent(timestamp -> entity.timestamp = timestamp);
        dataAccess.getBoolean("required").ifPresent(required -> entity.setRequired(required));
        dataAccess.getBoolean("unique").ifPresent(unique -> entity.setUnique(unique));
        dataAccess.getBoolean("index").ifPresent(index -> entity.setIndex(index));
        dataAccess.getBoolean("date").ifPresent(date -> entity.setDate(date));
        dataAccess.getBoolean("time").ifPresent(time -> entity.setTime(time));
        dataAccess.getInt("decimal").ifPresent(decima -> entity.setDecimal(decima));
        dataAccess.getFloat("minmum").ifPresent(minmum -> entity.setMinmum(minmum));
        dataAccess.getFloat("maxmim").ifPresent(maxmim -> entity.setMaxmim(maxmim));
        dataAccess.getString("defaultValue").ifPresent(defaultValue -> entity.setDefaultValue(defaultValue));
        dataAccess.getString("label").ifPresent(label -> entity.setLabel(label));
        return object;
    }

    @Override
    public <T> Class<T> type() {
        // Unchecked cast, sound only when the caller's T is
        // DataDictionaryFeatureAttributeDatetime.
        return (Class<T>) DataDictionaryFeatureAttributeDatetime.class;
    }

    @Override
    public String path() {
        // Same name as the entity's EntityTable annotation and the MenuButtonInfo name above.
        return "dataDictionaryFeatureAttributeDatetimes";
    }

    @Override
    public String name() {
        return "dataDictionaryFeatureAttributeDatetimes";
    }

    @Override
    public String id() {
        // The local primary key field, matching column id INTEGER PRIMARY KEY.
        return "id";
    }
}
