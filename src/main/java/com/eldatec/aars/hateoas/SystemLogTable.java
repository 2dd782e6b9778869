/*
 * Maps SystemLog to the local system_log table and to remote fields. writeValue puts each value
 * into a sink under its property name and readValue fills an entry from a DataAccess under the
 * same names. aliasMap pairs property names with columns and descriptionMap pairs them with remote
 * field names. syncId is the authority property, stored in the uuid column.
 */
package com.eldatec.aars.hateoas;

import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.MenuButtonInfo;

@MenuButtonInfo(
        api = EntitySchema.class,
        name = "systemLogs"
)
public class SystemLogTable extends SyncEntityBase {

    @Override
    public <T> ContentValuesSink writeValue(T obj, ContentValuesSink value) {
        castTo(obj);
        SystemLog instance = (SystemLog) obj;
        // id, es, sync, syncId and syncTaskId come from fields SystemLog inherits, written
        // alongside the log's own values.
        value.put("id", instance.id);
        value.put("es", instance.es);
        value.put("sync", instance.sync);
        value.put("syncId", instance.syncId);
        value.put("syncTaskId", instance.syncTaskId);
        value.put("signatory", instance.getSignatory());
        value.put("signature", instance.getSignature());
        value.put("timestamp", instance.timestamp);
        value.put("username", instance.getUsername());
        value.put("address", instance.getAddress());
        value.put("type", instance.getType());
        value.put("res", instance.getRes());
        value.put("action", instance.getAction());
        value.put("comments", instance.comments);
        return value;
    }

    public SystemLogTable() {
        // property name -> local column name
        aliasMap.put("id", "id");
        aliasMap.put("es", "es");
        aliasMap.put("sync", "sync");
        // syncId is kept locally in column uuid but sent remotely as id, while the local id has no
        // remote name.
        aliasMap.put("syncId", "uuid");
        // sync_task_id has no descriptionMap entry, so it stays a local column only.
        aliasMap.put("syncTaskId", "sync_task_id");
        aliasMap.put("signatory", "signatory");
        aliasMap.put("signature", "signature");
        aliasMap.put("timestamp", "timestamp");
        aliasMap.put("username", "username");
        aliasMap.put("address", "address");
        aliasMap.put("type", "type");
        aliasMap.put("res", "res");
        aliasMap.put("action", "action");
        aliasMap.put("comments", "comments");

        // property name -> remote field name
        descriptionMap.put("es", "es");
        // The remote lastModifiedDate fills sync, and the remote datetime fills timestamp.
        descriptionMap.put("sync", "lastModifiedDate");
        descriptionMap.put("syncId", "id");
        descriptionMap.put("signatory", "signatory");
        descriptionMap.put("signature", "signature");
        descriptionMap.put("timestamp", "datetime");
        descriptionMap.put("username", "username");
        descriptionMap.put("address", "address");
        descriptionMap.put("type", "type");
        descriptionMap.put("res", "res");
        descriptionMap.put("action", "action");
        descriptionMap.put("comments", "comments");
    }

    @Override
    public String getAuthority() {
        // Names syncId as the identity property; its uuid column is UNIQUE NOT NULL, so each
        // stored entry needs a distinct syncId.
        return "syncId";
    }

    @Override
    public <T> Class<T> type() {
        return (Class<T>) SystemLog.class;
    }

    @Override
    public void createTables(EntityStore<?> target) {
        // signature, res and uuid use VARCHAR(36), the length of a UUID's standard text form, and
        // timestamp is stored as DATETIME.
        target.executeSql(new String[]{"CREATE TABLE system_log(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,signatory VARCHAR(64),signature VARCHAR(36),timestamp DATETIME,username VARCHAR(64),address VARCHAR(64),type TEXT,res VARCHAR(36),action VARCHAR(32),comments TEXT);"});
    }

    @Override
    public String getSchemaName() {
        // Matches the table name in createTables.
        return "system_log";
    }

    @Override
    public String id() {
        return "id";
    }

    @Override
    public String name() {
        return "systemLogs";
    }

    @Override
    public String path() {
        return "systemLogs";
    }

    @Override
    public int version() {
        return 1;
    }

    @Override
    public <T> T readValue(T res, DataAccess source) {
        castTo(res);
        SystemLog target = (SystemLog) res;
        // Only values present in the source are applied; absent ones leave the entry's fields
        // unchanged.
        source.getLong("id").ifPresent(id -> target.id = id);
        source.getInt("es").ifPresent(es -> target.es = es);
        source.getString("sync").ifPresent(label -> target.sync = label);
        // UUID and timestamp values use typed getters, and action is read as a LogAction constant.
        source.getUuid("syncId").ifPresent(uuid -> target.syncId = uuid);
        source.getLong("syncTaskId").ifPresent(version -> target.syncTaskId = version);
        source.getString("signatory").ifPresent(target::setSignatory);
        source.getUuid("signature").ifPresent(target::setSignature);
        source.getTimestamp("timestamp").ifPresent(target::setTimestamp);
        source.getString("username").ifPresent(target::setUsername);
        source.getString("address").ifPresent(target::setAddress);
        source.getString("type").ifPresent(target::setType);
        source.getUuid("res").ifPresent(target::setRes);
        source.getEnum("action", SystemLog.LogAction.class).ifPresent(target::setAction);
        source.getString("comments").ifPresent(comments -> target.comments = comments);
        return res;
    }
}
