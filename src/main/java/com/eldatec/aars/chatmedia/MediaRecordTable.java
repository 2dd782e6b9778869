/*
 * Maps MediaRecord entities to and from the chat_media_records SQLite table. writeValue and
 * readValue move values by entity field name, and the constructor's alias map gives each name its
 * column: syncId is stored in uuid, fieldName in file_name and syncTaskId in sync_task_id.
 * getAuthority names syncId as the record key.
 */
package com.eldatec.aars.chatmedia;

import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.MenuButtonInfo;

@MenuButtonInfo(api = EntitySchema.class, name = "chatMediaRecords")
public class MediaRecordTable extends BaseTable {
    @Override
    public <T> ContentValuesSink writeValue(T entity, ContentValuesSink values) {
        castTo(entity);
        MediaRecord mediaRecord = (MediaRecord) entity;
        values.put("id", mediaRecord.id);
        values.put("es", mediaRecord.es);
        values.put("sync", mediaRecord.sync);
        values.put("syncId", mediaRecord.syncId);
        values.put("syncTaskId", mediaRecord.syncTaskId);
        values.put("fieldName", mediaRecord.getFieldName());
        values.put("timestamp", mediaRecord.timestamp);
        return values;
    }


    @Override
    public String name() {
        return "chatMediaRecords";
    }


    @Override
    public String path() {
        return "chatMediaRecords";
    }

    @Override
    public int version() {
        return 1;
    }

    /**
     * aliasMap links each entity field to its SQL column. descriptionMap pairs fields with other
     * names, such as sync with lastModifiedDate and syncId with id, and has no entry for id or
     * syncTaskId.
     */
    public MediaRecordTable() {
        aliasMap.put("id", "id");
        aliasMap.put("es", "es");
        aliasMap.put("sync", "sync");
        aliasMap.put("syncId", "uuid");
        aliasMap.put("syncTaskId", "sync_task_id");
        aliasMap.put("fieldName", "file_name");
        aliasMap.put("timestamp", "timestamp");
        descriptionMap.put("es", "es");
        descriptionMap.put("sync", "lastModifiedDate");
        descriptionMap.put("syncId", "id");
        descriptionMap.put("fieldName", "fieldName");
        descriptionMap.put("timestamp", "timestamp");
    }

    @Override
    public <T> Class<T> type() {
        return (Class<T>) MediaRecord.class;
    }

    @Override
    public <T> T readValue(T entity, DataAccess row) {
        castTo(entity);
        MediaRecord mediaRecord = (MediaRecord) entity;
        // Each value is copied only when the row yields it, so a missing column leaves the
        // entity's current value untouched.
        row.getLong("id").ifPresent(id -> mediaRecord.id = id);
        row.getInt("es").ifPresent(es -> mediaRecord.es = es);
        row.getString("sync").ifPresent(sync -> mediaRecord.sync = sync);
        row.getUuid("syncId").ifPresent(uuid -> mediaRecord.syncId = uuid);
        row.getLong("syncTaskId").ifPresent(taskId -> mediaRecord.syncTaskId = taskId);
        row.getString("fieldName").ifPresent(mediaRecord::setFieldName);
        row.getTimestamp("timestamp").ifPresent(mediaRecord::setTimestamp);
        return entity;
    }


    @Override
    public String getAuthority() {
        return "syncId";
    }

    @Override
    public void createTables(EntityStore<?> store) {
        // uuid is UNIQUE NOT NULL, so a second record for the same sync id cannot be inserted.
        // MediaSyncManager.ensureRecord looks one up before inserting. The timestamp index
        // supports ordering or filtering records by creation time.
        store.executeSql(new String[]{"CREATE TABLE chat_media_records(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,file_name TEXT NOT NULL,timestamp DATETIME);", "CREATE INDEX IF NOT EXISTS idx_chat_media_record_timestamp ON chat_media_records(timestamp);"});
    }




    @Override
    public String id() {
        return "id";
    }

    @Override
    public String getSchemaName() {
        return "chat_media_records";
    }
}
