/*
 * Maps DataDictionaryFeature objects to and from rows of the data_dionary_feature table. The
 * constructor fills aliasMap and descriptionMap, and createTables builds the table and a label
 * index. writeValue copies entity members into a ContentValuesSink under entity-side keys, and
 * readValue copies back each value the DataAccess returns. Several columns hold differently named
 * members: code holds the update time, type the code, label the title, param the description and
 * comments the text field.
 */
package com.eldatec.aars.gis;

import com.apps.lifecycle.ApiProvider;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.ContentValuesSink;

/**
 * Registered as an EntitySchema provider under the name that name() and path() also return.
 */
@ApiProvider(api = EntitySchema.class, name = "dataDictionaryFeatures")
public class DataDictionaryFeatureTable extends GisEntityBase2 {
   /**
    * aliasMap gives the column for each entity-side key. Only syncId (stored as uuid), syncTaskId
    * and the three assignTo keys are renamed.
    */
   public DataDictionaryFeatureTable() {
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
      this.aliasMap.put("label", "label");
      this.aliasMap.put("param", "param");
      this.aliasMap.put("comments", "comments");
      // descriptionMap omits id and describes syncId as id and sync as lastModifiedDate. The other
      // keys map to themselves.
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
      this.descriptionMap.put("label", "label");
      this.descriptionMap.put("param", "param");
      this.descriptionMap.put("comments", "comments");
   }

   /**
    * Entities are identified for sync by syncId, which is stored in the UNIQUE NOT NULL uuid
    * column.
    */
   @Override
   public String getAuthority() {
      return "syncId";
   }

   @Override
   public void createTables(EntityStore<?> store) {
      // enabled, deleted, timestamp, code, type and label are NOT NULL, so an insert fails unless
      // the members behind them are set. The label index is created only if it does not already
      // exist.
      store.executeSql(new String[]{"CREATE TABLE data_dionary_feature(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,shared BOOLEAN,assign_to VARCHAR(36),assign_to_path VARCHAR(64),assign_to_label TEXT,signatory VARCHAR(64),signature VARCHAR(36),timestamp DATETIME NOT NULL,code INTEGER NOT NULL,type VARCHAR(32) NOT NULL,label VARCHAR(32) NOT NULL,param TEXT,comments TEXT);", "CREATE INDEX IF NOT EXISTS idx_data_dictionary_feature_label ON data_dionary_feature(label);"});
   }

   @Override
   public String getSchemaName() {
      return "data_dionary_feature";
   }

   @Override
   public String id() {
      return "id";
   }

   @Override
   public String name() {
      return "dataDictionaryFeatures";
   }

   @Override
   public String path() {
      return "dataDictionaryFeatures";
   }

   @Override
   public<T> Class<T> type() {
      // The unchecked cast lets callers bind T to the entity class directly.
      return (Class<T>) DataDictionaryFeature.class;
   }

   /**
    * Puts one value per aliasMap key and returns the writer it was given.
    */
   @Override
   public<T> ContentValuesSink writeValue(T entity, ContentValuesSink writer) {
      this.castTo(entity);
      DataDictionaryFeature feature = (DataDictionaryFeature)entity;
      writer.put("id", feature.id);
      writer.put("es", feature.es);
      writer.put("sync", feature.sync);
      writer.put("syncId", feature.syncId);
      writer.put("syncTaskId", feature.syncTaskId);
      writer.put("enabled", feature.enabled);
      writer.put("deleted", feature.deleted);
      writer.put("shared", feature.shared);
      writer.put("assignTo", feature.assignTo);
      writer.put("assignToPath", feature.assignToPath);
      writer.put("assignToLabel", feature.assignToLabel);
      writer.put("signatory", feature.signatory);
      writer.put("signature", feature.signature);
      writer.put("timestamp", feature.timestamp);
      // code is an INTEGER column filled from getUpdateTime(). readValue reads it with getLong
      // into setUpdateTime().
      writer.put("code", feature.getUpdateTime());
      // type is written from getCode2() and read back through setCode().
      writer.put("type", feature.getCode2());
      writer.put("label", feature.title);
      writer.put("param", feature.getDescription());
      writer.put("comments", feature.text);
      return writer;
   }

   @Override
   public<T> T readValue(T entity, DataAccess reader) {
      this.castTo(entity);
      DataDictionaryFeature feature = (DataDictionaryFeature)entity;
      reader.getLong("id").ifPresent((value) -> {
         feature.id = value;
      });
      reader.getInt("es").ifPresent((value) -> {
         feature.es = value;
      });
      reader.getString("sync").ifPresent((value) -> {
         feature.sync = value;
      });
      reader.getUuid("syncId").ifPresent((value) -> {
         feature.syncId = value;
      });
      reader.getLong("syncTaskId").ifPresent((value) -> {
         feature.syncTaskId = value;
      });
      reader.getBoolean("enabled").ifPresent((value) -> {
         feature.enabled = value;
      });
      reader.getBoolean("deleted").ifPresent((value) -> {
         feature.deleted = value;
      });
      reader.getBoolean("shared").ifPresent((value) -> {
         feature.shared = value;
      });
      reader.getUuid("assignTo").ifPresent((value) -> {
         feature.assignTo = value;
      });
      reader.getString("assignToPath").ifPresent((value) -> {
         feature.assignToPath = value;
      });
      reader.getString("assignToLabel").ifPresent((value) -> {
         feature.assignToLabel = value;
      });
      reader.getString("signatory").ifPresent((value) -> {
         feature.signatory = value;
      });
      reader.getUuid("signature").ifPresent((value) -> {
         feature.signature = value;
      });
      reader.getTimestamp("timestamp").ifPresent((value) -> {
         feature.timestamp = value;
      });
      reader.getLong("code").ifPresent((value) -> {
         feature.setUpdateTime(value);
      });
      reader.getString("type").ifPresent((value) -> {
         feature.setCode(value);
      });
      reader.getString("label").ifPresent((value) -> {
         feature.setTitle(value);
      });
      reader.getString("param").ifPresent((value) -> {
         feature.setDescription(value);
      });
      // comments goes straight to the text field rather than through a setter, mirroring
      // writeValue.
      reader.getString("comments").ifPresent((value) -> {
         feature.text = value;
      });
      return entity;
   }

   /**
    * Schema version of the table definition in createTables.
    */
   @Override
   public int version() {
      return 1;
   }
}
