/*
 * Maps SyncTask to the local sync_task table. writeValue puts each field into a sink under its
 * property name, readValue fills a task from a DataAccess under the same names, and the
 * constructor's aliasMap pairs those names with columns. createTables builds the table and its
 * indexes, while the name, path, schema name, id column and version describe the schema to the
 * store. Only local columns are registered here; no descriptionMap entries give remote field
 * names.
 */
package com.eldatec.aars.hateoas;

import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.SyncError;
import com.apps.lifecycle.SyncState;

@MenuButtonInfo(
        api = EntitySchema.class,
        name = "syncTasks"
)
public class SyncTaskTable extends SyncEntityBase {

    @Override
    public <T> ContentValuesSink writeValue(T entity, ContentValuesSink target) {
        castTo(entity);
        SyncTask bean = (SyncTask) entity;
        target.put("id", bean.id);
        target.put("es", bean.es);
        // Keys are property names that aliasMap pairs with columns; several values are read
        // through getters rather than fields.
        target.put("type", bean.getType());
        target.put("dependencies", bean.dependencies);
        target.put("parent", bean.parent);
        target.put("label", bean.label);
        target.put("httpMethod", bean.httpMethod);
        target.put("entityName", bean.entityName);
        target.put("entityId", bean.getEntityId());
        target.put("fields", bean.getFields());
        target.put("query", bean.getQuery());
        target.put("sortOrder", bean.getSortOrder());
        target.put("actionTime", bean.getActionTime());
        target.put("statusTime", bean.getStatusTime());
        target.put("status", bean.status);
        target.put("error", bean.error);
        // getRetryTimes turns a null count into zero before it is stored.
        target.put("retryTimes", bean.getRetryTimes());
        target.put("details", bean.details);
        return target;
    }

    public SyncTaskTable() {
        // property name -> local column name
        aliasMap.put("id", "id");
        aliasMap.put("es", "es");
        aliasMap.put("type", "type");
        aliasMap.put("dependencies", "dependencies");
        aliasMap.put("parent", "parent");
        aliasMap.put("label", "label");
        // From here on several columns differ from their property, as httpMethod to method and
        // sortOrder to sort_order, and the CREATE TABLE statement must use the same column names.
        aliasMap.put("httpMethod", "method");
        aliasMap.put("entityName", "entity_name");
        aliasMap.put("entityId", "entity_id");
        aliasMap.put("fields", "fields");
        aliasMap.put("query", "query");
        aliasMap.put("sortOrder", "sort_order");
        aliasMap.put("actionTime", "action_time");
        aliasMap.put("statusTime", "status_time");
        aliasMap.put("status", "status");
        aliasMap.put("error", "error");
        aliasMap.put("retryTimes", "retry_times");
        aliasMap.put("details", "details");
    }

    @Override
    public String getAuthority() {
        // No authority property is named, matching the absence of remote field names for this
        // table.
        return null;
    }

    @Override
    public <T> Class<T> type() {
        return (Class<T>) SyncTask.class;
    }

    @Override
    public void createTables(EntityStore<?> target) {
        // method is the only column declared NOT NULL, so a task without an httpMethod cannot be
        // inserted. The table statement lacks IF NOT EXISTS, unlike each index, so it only
        // succeeds where sync_task is absent. The composite index serves lookups by entity_name,
        // then type, then entity_id.
        target.executeSql(new String[]{"CREATE TABLE sync_task(id INTEGER PRIMARY KEY,es INTEGER,type INTEGER,dependencies TEXT,parent INTEGER,label VARCHAR(64),method VARCHAR(16) NOT NULL,entity_name VARCHAR(64),entity_id INTEGER,fields TEXT,query TEXT,sort_order TEXT,action_time INTEGER,status_time INTEGER,status VARCHAR(32),error VARCHAR(32),retry_times INTEGER,details TEXT);",
                "CREATE INDEX IF NOT EXISTS idx_sync_task_parent ON sync_task(parent);",
                "CREATE INDEX IF NOT EXISTS idx_sync_task_entity_name ON sync_task(entity_name,type,entity_id);",
                "CREATE INDEX IF NOT EXISTS idx_sync_task_status ON sync_task(status);",
                "CREATE INDEX IF NOT EXISTS idx_sync_task_status_time ON sync_task(status_time);",
                "CREATE INDEX IF NOT EXISTS idx_sync_task_action_time ON sync_task(action_time);",
                "CREATE INDEX IF NOT EXISTS idx_sync_task_retry_time ON sync_task(retry_times);"});
    }

    @Override
    public String getSchemaName() {
        // Must match the table name created in createTables.
        return "sync_task";
    }

    @Override
    public String id() {
        return "id";
    }

    @Override
    public String name() {
        // Same name as in the EntityTable annotation on SyncTask and in MenuButtonInfo above.
        return "syncTasks";
    }

    @Override
    public String path() {
        return "syncTasks";
    }

    @Override
    public int version() {
        return 1;
    }

    @Override
    public <T> T readValue(T entity, DataAccess source) {
        castTo(entity);
        SyncTask bean = (SyncTask) entity;
        // Each value is applied only if present, so missing ones keep the task's defaults, such as
        // zero times and retry count; keys are property names, matching writeValue.
        source.getLong("id").ifPresent(id -> bean.id = id);
        source.getInt("es").ifPresent(es -> bean.es = es);
            source.getInt("type").ifPresent(bean::setType);
            // setDependencies copies the list it receives.
            source.getList("dependencies", Long.class).ifPresent(bean::setDependencies);
            source.getLong("parent").ifPresent(bean::setParent);
            source.getString("label").ifPresent(bean::setLabel);
        // Enums are read by type, so httpMethod, status and error come back as their enum
        // constants.
        source.getEnum("httpMethod", HttpClient.HttpMethod2.class).ifPresent(bean::setHttpMethod);
            source.getString("entityName").ifPresent(bean::setEntityName);
            source.getLong("entityId").ifPresent(bean::setEntityId);
            source.getList("fields", String.class).ifPresent(bean::setFields);
            source.getString("query").ifPresent(bean::setQuery);
            source.getString("sortOrder").ifPresent(bean::setSortOrder);
            source.getLong("actionTime").ifPresent(bean::setActionTime);
            source.getLong("statusTime").ifPresent(bean::setStatusTime);
        source.getEnum("status", SyncState.class).ifPresent(bean::setStatus);
        source.getEnum("error", SyncError.class).ifPresent(bean::setError);
            source.getInt("retryTimes").ifPresent(bean::setRetryTimes);
            source.getString("details").ifPresent(bean::setDetails);
        return entity;
    }
}
