/*
 * Maps DataDictionaryFeatureAttributeVideo objects to and from rows of the
 * data_dionary_feature_attribute_vedio table. The constructor fills aliasMap (entity-side key to
 * column name) and descriptionMap before any other call. createTables builds the table and a label
 * index. writeValue copies entity members into a ContentValuesSink under the entity-side keys, and
 * readValue copies each value a DataAccess returns back into an entity. Several keys carry
 * differently named members, but each key is written from a getter and read back through the
 * setter of the same name, so both methods stay paired.
 */
package com.eldatec.aars.gis;

import com.apps.lifecycle.ApiProvider;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.ContentValuesSink;

/**
 * Registered as an EntitySchema provider under the same name that name() and path() return.
 */
@ApiProvider(api = EntitySchema.class, name = "dataDictionaryFeatureAttributeVedios")
public class DataDictionaryFeatureAttributeVedioTable extends GisEntityBase2 {
   /**
    * aliasMap keys are the entity-side names used by writeValue and readValue, and its values are
    * the SQL columns from createTables. Only five keys are renamed: syncId, syncTaskId and the
    * three assignTo keys. For example, syncId is stored in the uuid column.
    */
   public DataDictionaryFeatureAttributeVedioTable() {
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
      this.aliasMap.put("required", "required");
      this.aliasMap.put("unique", "unique");
      this.aliasMap.put("timestamp", "timestamp");
      this.aliasMap.put("gnss", "gnss");
      this.aliasMap.put("format", "format");
      this.aliasMap.put("min_pixels", "min_pixels");
      this.aliasMap.put("max_pixls", "max_pixls");
      this.aliasMap.put("min_seconds", "min_seconds");
      this.aliasMap.put("max_seconds", "max_seconds");
      this.aliasMap.put("minmum", "minmum");
      this.aliasMap.put("maxmim", "maxmim");
      this.aliasMap.put("label", "label");
      // descriptionMap has no entry for id. It describes syncId as id and sync as
      // lastModifiedDate, and every other key maps to itself.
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
      this.descriptionMap.put("required", "required");
      this.descriptionMap.put("unique", "unique");
      this.descriptionMap.put("timestamp", "timestamp");
      this.descriptionMap.put("gnss", "gnss");
      this.descriptionMap.put("format", "format");
      this.descriptionMap.put("min_pixels", "min_pixels");
      this.descriptionMap.put("max_pixls", "max_pixls");
      this.descriptionMap.put("min_seconds", "min_seconds");
      this.descriptionMap.put("max_seconds", "max_seconds");
      this.descriptionMap.put("minmum", "minmum");
      this.descriptionMap.put("maxmim", "maxmim");
      this.descriptionMap.put("label", "label");
   }

   /**
    * Entities are identified for sync by syncId, which aliasMap sends to the uuid column declared
    * UNIQUE NOT NULL.
    */
   @Override
   public String getAuthority() {
      return "syncId";
   }

   @Override
   public void createTables(EntityStore<?> store) {
      // Two statements run in order, and the index needs the table to exist first. unique is
      // quoted because UNIQUE is an SQL keyword. enabled, deleted, uuid and label are NOT NULL, so
      // an insert must supply them.
      store.executeSql(new String[]{"CREATE TABLE data_dionary_feature_attribute_vedio(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,shared BOOLEAN,assign_to VARCHAR(36),assign_to_path VARCHAR(64),assign_to_label TEXT,signatory VARCHAR(64),signature VARCHAR(36),required BOOLEAN,\"unique\" BOOLEAN,timestamp DATETIME,gnss BOOLEAN,format TEXT,min_pixels FLOAT,max_pixls FLOAT,min_seconds INTEGER,max_seconds INTEGER,minmum FLOAT,maxmim FLOAT,label VARCHAR(32) NOT NULL);", "CREATE INDEX IF NOT EXISTS idx_data_dictionary_feature_attribute_vedio_label ON data_dionary_feature_attribute_vedio(label);"});
   }

   @Override
   public String getSchemaName() {
      return "data_dionary_feature_attribute_vedio";
   }

   @Override
   public String id() {
      return "id";
   }

   @Override
   public String name() {
      return "dataDictionaryFeatureAttributeVedios";
   }

   @Override
   public String path() {
      return "dataDictionaryFeatureAttributeVedios";
   }

   @Override
   public<T> Class<T> type() {
      // The unchecked cast lets callers bind T to the entity class without casting themselves.
      return (Class<T>) DataDictionaryFeatureAttributeVideo.class;
   }

   /**
    * Puts one value per aliasMap key and returns the same writer it was given.
    */
   @Override
   public<T> ContentValuesSink writeValue(T entity, ContentValuesSink writer) {
      this.castTo(entity);
      DataDictionaryFeatureAttributeVideo attributeVedio = (DataDictionaryFeatureAttributeVideo)entity;
      writer.put("id", attributeVedio.id);
      writer.put("es", attributeVedio.es);
      writer.put("sync", attributeVedio.sync);
      writer.put("syncId", attributeVedio.syncId);
      writer.put("syncTaskId", attributeVedio.syncTaskId);
      writer.put("enabled", attributeVedio.enabled);
      writer.put("deleted", attributeVedio.deleted);
      writer.put("shared", attributeVedio.shared);
      writer.put("assignTo", attributeVedio.assignTo);
      writer.put("assignToPath", attributeVedio.assignToPath);
      writer.put("assignToLabel", attributeVedio.assignToLabel);
      writer.put("signatory", attributeVedio.signatory);
      writer.put("signature", attributeVedio.signature);
      // From here on the keys do not match the member names. For example, required is written from
      // isUnique() and read back through setUnique(), so change both methods together when
      // altering a pairing.
      writer.put("required", attributeVedio.isUnique());
      writer.put("unique", attributeVedio.isMultiline());
      // The timestamp key carries the timestamp3 field in both directions.
      writer.put("timestamp", attributeVedio.timestamp3);
      writer.put("gnss", attributeVedio.isRequired());
      writer.put("format", attributeVedio.getDefaultValue());
      writer.put("min_pixels", attributeVedio.getMinimum());
      writer.put("max_pixls", attributeVedio.getMaximum());
      writer.put("min_seconds", attributeVedio.getLength());
      writer.put("max_seconds", attributeVedio.getDigits());
      writer.put("minmum", attributeVedio.getStep());
      writer.put("maxmim", attributeVedio.getOffset());
      // label is NOT NULL in the table, so the validator field must be set before the row is
      // inserted.
      writer.put("label", attributeVedio.validator);
      return writer;
   }

   @Override
   public<T> T readValue(T entity, DataAccess reader) {
      this.castTo(entity);
      DataDictionaryFeatureAttributeVideo attributeVedio = (DataDictionaryFeatureAttributeVideo)entity;
      reader.getLong("id").ifPresent((value) -> {
         attributeVedio.id = value;
      });
      reader.getInt("es").ifPresent((value) -> {
         attributeVedio.es = value;
      });
      reader.getString("sync").ifPresent((value) -> {
         attributeVedio.sync = value;
      });
      // syncId, assignTo and signature are read as UUIDs. Their columns are VARCHAR(36), the
      // length of a textual UUID.
      reader.getUuid("syncId").ifPresent((value) -> {
         attributeVedio.syncId = value;
      });
      reader.getLong("syncTaskId").ifPresent((value) -> {
         attributeVedio.syncTaskId = value;
      });
      reader.getBoolean("enabled").ifPresent((value) -> {
         attributeVedio.enabled = value;
      });
      reader.getBoolean("deleted").ifPresent((value) -> {
         attributeVedio.deleted = value;
      });
      reader.getBoolean("shared").ifPresent((value) -> {
         attributeVedio.shared = value;
      });
      reader.getUuid("assignTo").ifPresent((value) -> {
         attributeVedio.assignTo = value;
      });
      reader.getString("assignToPath").ifPresent((value) -> {
         attributeVedio.assignToPath = value;
      });
      reader.getString("assignToLabel").ifPresent((value) -> {
         attributeVedio.assignToLabel = value;
      });
      reader.getString("signatory").ifPresent((value) -> {
         attributeVedio.signatory = value;
      });
      reader.getUuid("signature").ifPresent((value) -> {
         attributeVedio.signature = value;
      });
      reader.getBoolean("required").ifPresent((value) -> {
         attributeVedio.setUnique(value);
      });
      reader.getBoolean("unique").ifPresent((value) -> {
         attributeVedio.setMultiline(value);
      });
      reader.getTimestamp("timestamp").ifPresent((value) -> {
         attributeVedio.timestamp3 = value;
      });
      reader.getBoolean("gnss").ifPresent((value) -> {
         attributeVedio.setRequired(value);
      });
      reader.getString("format").ifPresent((value) -> {
         attributeVedio.setDefaultValue(value);
      });
      // min_pixels, max_pixls, minmum and maxmim are FLOAT columns read with getFloat. min_seconds
      // and max_seconds are INTEGER columns read with getInt.
      reader.getFloat("min_pixels").ifPresent((value) -> {
         attributeVedio.setMinimum(value);
      });
      reader.getFloat("max_pixls").ifPresent((value) -> {
         attributeVedio.setMaximum(value);
      });
      reader.getInt("min_seconds").ifPresent((value) -> {
         attributeVedio.setLength(value);
      });
      reader.getInt("max_seconds").ifPresent((value) -> {
         attributeVedio.setDigits(value);
      });
      reader.getFloat("minmum").ifPresent((value) -> {
         attributeVedio.setStep(value);
      });
      reader.getFloat("maxmim").ifPresent((value) -> {
         attributeVedio.setOffset(value);
      });
      reader.getString("label").ifPresent((value) -> {
         attributeVedio.setValidator(value);
      });
      return entity;
   }

   @Override
   public int version() {
      return 1;
   }
}
