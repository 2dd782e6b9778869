package com.eldatec.aars.gis;

import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.EntitySchema;

/**
 * The registered name matches what name() and path() return.
 */
@MenuButtonInfo(api = EntitySchema.class, name = "dataDictionaryFeatureAttributePhotos")
public class DictionaryPhotoSchema extends GisEntityBase2 {
   @Override
   public <T> ContentValuesSink writeValue(T j, ContentValuesSink si) {
      checkEntity(j);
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
      // Flags and pixel or range limits are read through accessors, not fields, unlike the common
      // entity fields above.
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
    * columnNames maps a logical key to a local column, and remoteNames maps it to a remote field.
    * "id" and "syncTaskId" have no remote name. "syncId" is local column "uuid" but remote "id",
    * while local "id" is the integer primary key.
    */
   public DictionaryPhotoSchema() {
      columnNames.put("id", "id");
      columnNames.put("es", "es");
      columnNames.put("sync", "sync");
      columnNames.put("syncId", "uuid");
      columnNames.put("syncTaskId", "sync_task_id");
      columnNames.put("enabled", "enabled");
      columnNames.put("deleted", "deleted");
      columnNames.put("shared", "shared");
      columnNames.put("assignTo", "assign_to");
      columnNames.put("assignToPath", "assign_to_path");
      columnNames.put("assignToLabel", "assign_to_label");
      columnNames.put("signatory", "signatory");
      columnNames.put("signature", "signature");
      columnNames.put("required", "required");
      columnNames.put("unique", "unique");
      columnNames.put("timestamp", "timestamp");
      columnNames.put("gnss", "gnss");
      columnNames.put("format", "format");
      columnNames.put("min_pixels", "min_pixels");
      columnNames.put("max_pixls", "max_pixls");
      columnNames.put("minmum", "minmum");
      columnNames.put("maxmim", "maxmim");
      columnNames.put("label", "label");
      remoteNames.put("es", "es");
      // The remote "lastModifiedDate" is kept in the local text column "sync".
      remoteNames.put("sync", "lastModifiedDate");
      remoteNames.put("syncId", "id");
      remoteNames.put("enabled", "enabled");
      remoteNames.put("deleted", "deleted");
      remoteNames.put("shared", "shared");
      remoteNames.put("assignTo", "assignTo");
      remoteNames.put("assignToPath", "assignToPath");
      remoteNames.put("assignToLabel", "assignToLabel");
      remoteNames.put("signatory", "signatory");
      remoteNames.put("signature", "signature");
      remoteNames.put("required", "required");
      remoteNames.put("unique", "unique");
      remoteNames.put("timestamp", "timestamp");
      remoteNames.put("gnss", "gnss");
      remoteNames.put("format", "format");
      remoteNames.put("min_pixels", "min_pixels");
      remoteNames.put("max_pixls", "max_pixls");
      remoteNames.put("minmum", "minmum");
      remoteNames.put("maxmim", "maxmim");
      remoteNames.put("label", "label");
   }
   @Override
   public <T> T readValue(T j, DataAccess as) {
      checkEntity(j);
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
      return "syncId";
   }
   @Override
   public void createTables(EntityStore<?> store) {
      // The table name must equal getSchemaName(), and the column names must equal the values in
      // columnNames. An insert fails when uuid, enabled, deleted or label is null, or when uuid
      // repeats.
      store.execSQL(new String[]{
         "CREATE TABLE data_dionary_feature_attribute_photo(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,shared BOOLEAN,assign_to VARCHAR(36),assign_to_path VARCHAR(64),assign_to_label TEXT,signatory VARCHAR(64),signature VARCHAR(36),required BOOLEAN,\"unique\" BOOLEAN,timestamp DATETIME,gnss BOOLEAN,format TEXT,min_pixels FLOAT,max_pixls FLOAT,minmum FLOAT,maxmim FLOAT,label VARCHAR(32) NOT NULL);",
         "CREATE INDEX IF NOT EXISTS idx_data_dictionary_feature_attribute_photo_label ON data_dionary_feature_attribute_photo(label);"
      });
   }
   @Override
   public String getSchemaName() {
      // Must stay identical to the table name in createTables.
      return "data_dionary_feature_attribute_photo";
   }
   @Override
   public String id() {
      // Local integer primary key column, distinct from the "syncId" authority.
      return "id";
   }
   @Override
   public String name() {
      return "dataDictionaryFeatureAttributePhotos";
   }
   @Override
   public String path() {
      return "dataDictionaryFeatureAttributePhotos";
   }
   @Override
   public <T> Class<T> type() {
      return (Class<T>) DataDictionaryFeatureAttributePhoto.class;
   }
   @Override
   public int version() {
      return 1;
   }
}
