/*
 * Maps DataDictionaryAudioAttribute records to and from the data_dionary_feature_attribute_audio
 * table and creates that table. writeValue copies every field into a ContentValuesSink under a
 * property key. readValue copies present values back. The constructor's aliasMap pairs each key
 * with its column name, such as syncId with uuid. writeValue, readValue and aliasMap use the same
 * set of keys, so a new field must be added to all three, to descriptionMap, and to the CREATE
 * TABLE column list.
 */
package com.eldatec.aars.gis;

import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.MenuButtonInfo;

import java.util.ArrayList;

@MenuButtonInfo(api=EntitySchema.class, name="dataDictionaryFeatureAttributeAudios")
public class DataDictionaryAudioSchema extends GisEntityBase2
{
  @Override
  public <T> ContentValuesSink writeValue(T value, ContentValuesSink destination)
  {
    // The explicit cast that follows throws ClassCastException for any other type.
    castTo(value);
    DataDictionaryAudioAttribute rec = (DataDictionaryAudioAttribute)value;
    destination.put("id", rec.id);
    destination.put("es", rec.es);
    destination.put("sync", rec.sync);
    destination.put("syncId", rec.syncId);
    destination.put("syncTaskId", rec.syncTaskId);
    destination.put("enabled", rec.enabled);
    destination.put("deleted", rec.deleted);
    destination.put("shared", rec.shared);
    destination.put("assignTo", rec.assignTo);
    destination.put("assignToPath", rec.assignToPath);
    destination.put("assignToLabel", rec.assignToLabel);
    destination.put("signatory", rec.signatory);
    destination.put("signature", rec.signature);
    destination.put("timestamp", rec.timestamp);
    // The primitive getters are boxed so the sink receives object values.
    destination.put("required", Boolean.valueOf(rec.isRequired()));
    destination.put("mike", Boolean.valueOf(rec.isMike()));
    destination.put("format", rec.getFormat());
    destination.put("min_seconds", Integer.valueOf(rec.getMinSeconds()));
    destination.put("max_seconds", Integer.valueOf(rec.getMaxSeconds()));
    destination.put("minmum", Float.valueOf(rec.getMinimum()));
    destination.put("maxmim", Float.valueOf(rec.getMaximum()));
    // label4 is read directly; a null here breaks the label column's NOT NULL constraint when the
    // row is stored.
    destination.put("label", rec.label4);
    return destination;
  }

  public DataDictionaryAudioSchema()
  {
    // The key is on the left and the column on the right. Only syncId, syncTaskId and the three
    // assignTo keys get a different column name.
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
    this.aliasMap.put("mike", "mike");
    this.aliasMap.put("format", "format");
    this.aliasMap.put("min_seconds", "min_seconds");
    this.aliasMap.put("max_seconds", "max_seconds");
    this.aliasMap.put("minmum", "minmum");
    this.aliasMap.put("maxmim", "maxmim");
    this.aliasMap.put("label", "label");

    // Every key except id gets a second name here. sync maps to lastModifiedDate and syncId to id;
    // the rest map to themselves.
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
    this.descriptionMap.put("mike", "mike");
    this.descriptionMap.put("format", "format");
    this.descriptionMap.put("min_seconds", "min_seconds");
    this.descriptionMap.put("max_seconds", "max_seconds");
    this.descriptionMap.put("minmum", "minmum");
    this.descriptionMap.put("maxmim", "maxmim");
    this.descriptionMap.put("label", "label");
  }

  @Override
  public <T> T readValue(T value, DataAccess source)
  {
    castTo(value);
    // Same cast as in writeValue; any other type throws ClassCastException.
    DataDictionaryAudioAttribute rec = (DataDictionaryAudioAttribute)value;

    // Each assignment runs only when the source has a value for that key, so absent keys leave
    // earlier values in place. For example, a source holding only format changes format and
    // nothing else.
    source.getLong("id").ifPresent(x -> rec.id = x);
    source.getInt("es").ifPresent(x -> rec.es = x);
    source.getString("sync").ifPresent(x -> rec.sync = x);
    source.getUuid("syncId").ifPresent(x -> rec.syncId = x);
    source.getLong("syncTaskId").ifPresent(x -> rec.syncTaskId = x);
    source.getBoolean("enabled").ifPresent(x -> rec.enabled = x);
    source.getBoolean("deleted").ifPresent(x -> rec.deleted = x);
    source.getBoolean("shared").ifPresent(x -> rec.shared = x);
    source.getUuid("assignTo").ifPresent(x -> rec.assignTo = x);
    source.getString("assignToPath").ifPresent(x -> rec.assignToPath = x);
    source.getString("assignToLabel").ifPresent(x -> rec.assignToLabel = x);
    source.getString("signatory").ifPresent(x -> rec.signatory = x);
    source.getUuid("signature").ifPresent(x -> rec.signature = x);
    source.getTimestamp("timestamp").ifPresent(x -> rec.timestamp = x);
    source.getBoolean("required").ifPresent(x -> rec.setRequired(x.booleanValue()));
    source.getBoolean("mike").ifPresent(x -> rec.setMike(x.booleanValue()));
    source.getString("format").ifPresent(x -> rec.setFormat(x));
    source.getInt("min_seconds").ifPresent(x -> rec.setMinSeconds(x.intValue()));
    source.getInt("max_seconds").ifPresent(x -> rec.setMaxSeconds(x.intValue()));
    source.getFloat("minmum").ifPresent(x -> rec.setMinimum(x.floatValue()));
    source.getFloat("maxmim").ifPresent(x -> rec.setMaximum(x.floatValue()));
    source.getString("label").ifPresent(x -> rec.setLabel(x));
    return value;
  }

  @Override
  public int version() {
    return 1;
  }

  /**
   * Must match the table name used in both statements in createTables.
   */
  @Override
  public String getSchemaName() {
    return "data_dionary_feature_attribute_audio";
  }

  /**
   * The raw Class cast lets one concrete class satisfy the generic signature; callers get
   * DataDictionaryAudioAttribute.class whatever T they ask for.
   */
  @Override
  public <T> Class<T> type() {
    return (Class)DataDictionaryAudioAttribute.class;
  }

  /**
   * name and path return the same string as the EntityTable annotation on the record class.
   */
  @Override
  public String name() {
    return "dataDictionaryFeatureAttributeAudios";
  }

  @Override
  public String id() {
    return "id";
  }

  @Override
  public String path() {
    return "dataDictionaryFeatureAttributeAudios"; 
  }

  /**
   * Names the syncId key, which aliasMap maps to the uuid column declared UNIQUE NOT NULL.
   */
  @Override
  public String getAuthority() {
    return "syncId";
  }

  /**
   * Runs both statements in one executeSql call, in order, because the index needs the table to
   * exist. CREATE TABLE has no IF NOT EXISTS clause, so the table must not already exist.
   */
  @Override
  public void createTables(EntityStore<?> store)
  {
    ArrayList<String> statements = new ArrayList<>();
    statements.add("CREATE TABLE data_dionary_feature_attribute_audio(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,shared BOOLEAN,assign_to VARCHAR(36),assign_to_path VARCHAR(64),assign_to_label TEXT,signatory VARCHAR(64),signature VARCHAR(36),timestamp DATETIME NOT NULL,required BOOLEAN,mike BOOLEAN,format TEXT,min_seconds INTEGER,max_seconds INTEGER,minmum FLOAT,maxmim FLOAT,label VARCHAR(32) NOT NULL);");

    statements.add("CREATE INDEX IF NOT EXISTS idx_data_dictionary_feature_attribute_audio_timestamp ON data_dionary_feature_attribute_audio(timestamp);");

    String[] r = new String[statements.size()];
    statements.toArray(r);
    store.executeSql(r);
  }
}
