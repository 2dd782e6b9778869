/*
 * Maps a TrainingExamRecord entity to and from a training_exam_record row with no geometry column.
 * writeValue and readValue share one set of property keys, and the constructor's aliasMap ties
 * each key to a column that createTables builds. The remaining overrides return fixed table, key
 * and authority names, so a new field needs an entry in all four places.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.EntitySchema;

@MenuButtonInfo(name="trainingExamRecords",api= EntitySchema.class)
public class TrainingExamRecordSchema extends PatrolTaskBase  {
    @Override
    public <T> ContentValuesSink writeValue(T entity, ContentValuesSink values)  {
        castTo(entity);
        TrainingExamRecord result=(TrainingExamRecord)entity;
        values.put("id",result.id);
        values.put("es",result.es);
        values.put("sync",result.sync);
        values.put("syncId",result.syncId);
        values.put("syncTaskId",result.syncTaskId);
        values.put("enabled",result.enabled);
        values.put("deleted",result.deleted);
        values.put("shared",result.shared);
        values.put("assignTo",result.assignTo);
        values.put("assignToPath",result.assignToPath);
        values.put("assignToLabel",result.assignToLabel);
        // timestamp is NOT NULL in the table, so it has to hold a value before the row is
        // inserted.
        values.put("signatory",result.signatory);
        values.put("signature",result.signature);
        values.put("timestamp",result.timestamp);
        // The three exam keys differ from the accessors behind them: minutes holds the exam score,
        // total the question count and answer the correct count; readValue reverses the same
        // pairs.
        values.put("minutes",result.getExamScore());
        values.put("total",result.getQuestionCount());
        values.put("answer",result.getCorrectCount());
        return values;
    }
    public TrainingExamRecordSchema() {
        // Every alias value names a column in createTables. Each key equals its column except
        // syncId, syncTaskId and the three assign fields.
        aliasMap.put("id","id");
        aliasMap.put("es","es");
        aliasMap.put("sync","sync");
        aliasMap.put("syncId","uuid");
        aliasMap.put("syncTaskId","sync_task_id");
        aliasMap.put("enabled","enabled");
        aliasMap.put("deleted","deleted");
        aliasMap.put("shared","shared");
        aliasMap.put("assignTo","assign_to");
        aliasMap.put("assignToPath","assign_to_path");
        aliasMap.put("assignToLabel","assign_to_label");
        aliasMap.put("signatory","signatory");
        aliasMap.put("signature","signature");
        aliasMap.put("timestamp","timestamp");
        aliasMap.put("minutes","minutes");
        aliasMap.put("total","total");
        aliasMap.put("answer","answer");
        
        // descriptionMap covers every key except id; sync is described as lastModifiedDate and
        // syncId as id.
        descriptionMap.put("es","es");
        descriptionMap.put("sync","lastModifiedDate");
        descriptionMap.put("syncId","id");
        descriptionMap.put("enabled","enabled");
        descriptionMap.put("deleted","deleted");
        descriptionMap.put("shared","shared");
        descriptionMap.put("assignTo","assignTo");
        descriptionMap.put("assignToPath","assignToPath");
        descriptionMap.put("assignToLabel","assignToLabel");
        descriptionMap.put("signatory","signatory");
        descriptionMap.put("signature","signature");
        descriptionMap.put("timestamp","timestamp");
        descriptionMap.put("minutes","minutes");
        descriptionMap.put("total","total");
        descriptionMap.put("answer","answer");
    }
    @Override
    public <T> T readValue(T entity, DataAccess values)  {
        // Fields are set only for values that are present, so absent keys leave the entity as it
        // was; the entity passed in is returned.
        castTo(entity);
        TrainingExamRecord result=(TrainingExamRecord)entity;
        values.getLong("id").ifPresent(id -> result.id=id);
        values.getInt("es").ifPresent(es -> result.es=es);
        values.getString("sync").ifPresent(s -> result.sync=s);
        values.getUuid("syncId").ifPresent(uuid -> result.syncId=uuid);
        values.getLong("syncTaskId").ifPresent(l -> result.syncTaskId=l);
        values.getBoolean("enabled").ifPresent(b -> result.enabled=b);
        values.getBoolean("deleted").ifPresent(b -> result.deleted=b);
        values.getBoolean("shared").ifPresent(b -> result.shared=b);
        values.getUuid("assignTo").ifPresent(uuid -> result.assignTo=uuid);
        values.getString("assignToPath").ifPresent(s -> result.assignToPath=s);
        values.getString("assignToLabel").ifPresent(s -> result.assignToLabel=s);
        values.getString("signatory").ifPresent(s -> result.signatory=s);
        // signature is read as a UUID, and its column is VARCHAR(36), the length of a UUID's text
        // form.
        values.getUuid("signature").ifPresent(uuid -> result.signature=uuid);
        values.getTimestamp("timestamp").ifPresent(timestamp -> result.timestamp=timestamp);
        // Each of the three counts is applied only when present, and its INTEGER column allows
        // null, so a row may lack any of them.
        values.getInt("minutes").ifPresent(integer -> result.setExamScore(integer));
        values.getInt("total").ifPresent(integer -> result.setQuestionCount(integer));
        values.getInt("answer").ifPresent(integer -> result.setCorrectCount(integer));
        return entity;
    }
    @Override
    public void createTables(EntityStore<?> store) {
        // With no geometry column, only the table and the timestamp index are created, in that
        // order since the index needs the table. CREATE TABLE has no IF NOT EXISTS, unlike the
        // index, so it fails on an existing table. NOT NULL applies to uuid, enabled, deleted and
        // timestamp.
        String[] sqls= {
            "CREATE TABLE training_exam_record(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,shared BOOLEAN,assign_to VARCHAR(36),assign_to_path VARCHAR(64),assign_to_label TEXT,signatory VARCHAR(64),signature VARCHAR(36),timestamp DATETIME NOT NULL,minutes INTEGER,total INTEGER,answer INTEGER);",
            "CREATE INDEX IF NOT EXISTS idx_training_exam_record_timestamp ON training_exam_record(timestamp);",
        };
        store.executeSql(sqls);
    }
    @Override
    public int version()  {
        return 1;
    }
    @Override
    public String getAuthority(){
        // syncId maps to uuid, the UNIQUE NOT NULL column.
        return "syncId";
    }
    @Override
    public String path()  {
        // Matches name() and the MenuButtonInfo name.
        return "trainingExamRecords";
    }
    @Override
    public String getSchemaName()  {
        // The table name createTables uses.
        return "training_exam_record";
    }
    @Override
    public <T> Class<T> type()  {
        return (Class<T>)TrainingExamRecord.class;
    }
    @Override
    public String id()  {
        // Property on the INTEGER PRIMARY KEY column.
        return "id";
    }
    @Override
    public String name()  {
        return "trainingExamRecords";
    }
}
