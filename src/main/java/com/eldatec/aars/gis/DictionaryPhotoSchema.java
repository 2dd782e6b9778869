/*
 * Maps a data-dictionary photo attribute entity to and from local storage and names its remote
 * fields. The constructor fills aliasMap and descriptionMap with logical keys. writeValue pushes
 * the entity's fields into a ContentValuesSink under those keys, and readValue copies them back
 * from a DataAccess. createTables builds the table whose columns are the aliasMap values, and
 * getSchemaName, name, path, id and getAuthority return the fixed names that tie these parts
 * together. A new field therefore needs matching edits in the constructor, both value methods and
 * the CREATE TABLE statement.
 */
package com.eldatec.aars.gis;

import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.EntitySchema;

/**
 * Registered under EntitySchema with the same name string that name() and path() return.
 */
@MenuButtonInfo(api = EntitySchema.class, name = "dataDictionaryFeatureAttributePhotos")
public class DictionaryPhotoSchema extends GisEntityBase2 {
   @Override
   public <T> ContentValuesSink writeValue(T j, ContentValuesSink si) {
      castTo(j);
      // The cast throws ClassCastException when j is not a DataDictionaryFeatureAttributePhoto.
      DataDictionaryFeatureAttributePhoto photo = (DataDictionaryFeatureAttributePhoto) j;
      si.put("id", photo.id);
      si.put("es", photo.es);
      si.put("sync", photo.sync);
      si.put("syncId", photo.syncId);
      si.put("syncTaskId", photo.syncTaskId);
      si.put("enabled", photo.enabled);
      si.put("deleted", photo.deleted);
      si.put("shared", photo.shared);
      si.put("assignTo", photo.assignTo);
      si.put("assignToPath", photo.assignToPath);
      si.put("assignToLabel", photo.assignToLabel);
      si.put("signatory", photo.signatory);
      si.put("signature", photo.signature);
      si.put("required", photo.isRequired());
      si.put("unique", photo.isUnique());
      si.put("timestamp", photo.timestamp);
      si.put("gnss", photo.isGnss());
      si.put("format", photo.getFormat());
      si.put("min_pixels", photo.getMinPixels());
      si.put("max_pixls", photo.getMaxPixels());
      si.put("minmum", photo.getMinimum());
      si.put("maxmim", photo.getMaximum());
      si.put("label", photo.sync);
      return si;
   }
   /**
    * aliasMap maps a logical key to a local column, and descriptionMap maps it to a remote field.
    * "id" and "syncTaskId" have no remote name. "syncId" is local column "uuid" but remote "id",
    * while local "id" is the integer primary key.
    */
   public DictionaryPhotoSchema() {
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
      aliasMap.put("required", "required");
      aliasMap.put("unique", "unique");
      aliasMap.put("timestamp", "timestamp");
      aliasMap.put("gnss", "gnss");
      aliasMap.put("format", "format");
      aliasMap.put("min_pixels", "min_pixels");
      aliasMap.put("max_pixls", "max_pixls");
      aliasMap.put("minmum", "minmum");
      aliasMap.put("maxmim", "maxmim");
      aliasMap.put("label", "label");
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
      descriptionMap.put("required", "required");
      descriptionMap.put("unique", "unique");
      descriptionMap.put("timestamp", "timestamp");
      descriptionMap.put("gnss", "gnss");
      descriptionMap.put("format", "format");
      descriptionMap.put("min_pixels", "min_pixels");
      descriptionMap.put("max_pixls", "max_pixls");
      descriptionMap.put("minmum", "minmum");
      descriptionMap.put("maxmim", "maxmim");
      descriptionMap.put("label", "label");
   }
   @Override
   public <T> T readValue(T j, DataAccess as) {
      castTo(j);
      DataDictionaryFeatureAttributePhoto photo = (DataDictionaryFeatureAttributePhoto) j;
      as.getLong("id").ifPresent(id -> photo.id = id);
      as.getInt("es").ifPresent(es -> photo.es = es);
      as.getString("sync").ifPresent(s -> photo.sync = s);
      as.getUuid("syncId").ifPresent(uuid -> photo.syncId = uuid);
      as.getLong("syncTaskId").ifPresent(l -> photo.syncTaskId = l);
      as.getBoolean("enabled").ifPresent(b -> photo.enabled = b);
      as.getBoolean("deleted").ifPresent(b -> photo.deleted = b);
      as.getBoolean("shared").ifPresent(b -> photo.shared = b);
      as.getUuid("assignTo").ifPresent(uuid -> photo.assignTo = uuid);
      as.getString("assignToPath").ifPresent(s -> photo.assignToPath = s);
      as.getString("assignToLabel").ifPresent(s -> photo.assignToLabel = s);
      as.getString("signatory").ifPresent(s -> photo.signatory = s);
      as.getUuid("signature").ifPresent(uuid -> photo.signature = uuid);
      as.getBoolean("required").ifPresent(b -> photo.setRequired(b));
      as.getBoolean("unique").ifPresent(b -> photo.setUnique(b));
      as.getTimestamp("timestamp").ifPresent(c -> photo.timestamp = c);
      as.getBoolean("gnss").ifPresent(b -> photo.setGnss(b));
      as.getString("format").ifPresent(s -> photo.setFormat(s));
      as.getFloat("min_pixels").ifPresent(f -> photo.setMinPixels(f));
      as.getFloat("max_pixls").ifPresent(f -> photo.setMaxPixels(f));
      as.getFloat("minmum").ifPresent(f -> photo.setMinimum(f));
      as.getFloat("maxmim").ifPresent(f -> photo.setMaximum(f));
      as.getString("label").ifPresent(s -> photo.setLabel(s));
      return j;
   }
   @Override
   public String getAuthority() {
      // The authority is the logical key syncId, not the integer id; syncId is the key mapped to
      // the unique uuid column and to the remote id field.
      return "syncId";
   }
   @Override
   public void createTables(EntityStore<?> store) {
      // The table name must equal getSchemaName(), and the column names must equal the values in
      // aliasMap. An insert fails when uuid, enabled, deleted or label is null, or when uuid
      // repeats.
      store.executeSql(new String[]{
         "CREATE TABLE data_dionary_feature_attribute_photo(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,shared BOOLEAN,assign_to VARCHAR(36),assign_to_path VARCHAR(64),assign_to_label TEXT,signatory VARCHAR(64),signature VARCHAR(36),required BOOLEAN,\"unique\" BOOLEAN,timestamp DATETIME,gnss BOOLEAN,format TEXT,min_pixels FLOAT,max_pixls FLOAT,minmum FLOAT,maxmim FLOAT,label VARCHAR(32) NOT NULL);",
         "CREATE INDEX IF NOT EXISTS idx_data_dictionary_feature_attribute_photo_label ON data_dionary_feature_attribute_photo(label);"
      });
   }
   @Override
   public String getSchemaName() {
      // Must equal the table name used in createTables.
      return "data_dionary_feature_attribute_photo";
   }
   @Override
   public String id() {
      // Returns the logical key of the integer primary key; the UUID identity lives under syncId
      // instead.
      return "id";
   }
   @Override
   public String name() {
      // Same string as the annotation name and as path().
      return "dataDictionaryFeatureAttributePhotos";
   }
   @Override
   public String path() {
      return "dataDictionaryFeatureAttributePhotos";
   }
   @Override
   public <T> Class<T> type() {
      // The caller chooses T; the returned class is DataDictionaryFeatureAttributePhoto whatever T
      // is.
      return (Class<T>) DataDictionaryFeatureAttributePhoto.class;
   }
   @Override
   public int version() {
      // Fixed at 1, matching the single CREATE TABLE layout in createTables.
      return 1;
   }
}
