package com.apps.lifecycle;

import android.net.Uri;

import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

public abstract class AbstractEntitySyncListener<T extends SyncEntity> implements SyncEventListener {
    public ApiImplContext context;
    public EntityStore<T> store;
    public Uri uri;
    public Class<T> entityClass;

    /**
     * A null syncId queries for a null syncId. Only the first match is returned, and iteration
     * errors are logged and rethrown.
     */
    public T findBySyncId(UUID syncId){
        Query query = context.getService(Query.class);
        String uuid = (syncId != null) ? syncId.toString() : null;
        query.and("syncId", Query.Condition.Operator.EQ, uuid);
        Iterator<T> cursor = store.get(query);
        T result = null;

        try{
            if(cursor.hasNext()) {
                result = cursor.next();
            }
        } catch (Exception e){
            context.logError("AbstractEntitySyncListener", e);
            throw e;
        }
        return result;
    }

    /**
     * Reads the row data into a new entity and inserts it,
     * or updates the stored entity with the same sync id.
     * */
    @Override
    public SyncEntity createRecord(long changeId, DataAccess rowData) {
        EntityStore<T> entities = store;
        EntitySchema schema = entities.getSchema();
        T entity = null;
        T current = null;
        entity = entities.newEntity();
        schema.readValue(entity, rowData); // fill the entity from the row data

        // Locks on the schema so the lookup and insert cannot interleave with another createRecord
        // on the same schema, which could insert two rows for one sync id.
        synchronized (schema) {
            current = findBySyncId(entity.getSyncId());

            if (current == null) {
                entity.setId(entities.insert(entity)); // new record so just insert it.
            } else {
                // Reusing the stored row id makes the update overwrite that row instead of adding
                // one.
                entity.setId(current.getId()); // update identity
                entities.update(entity); // save what's been changed
            }
        }

        // Runs outside the lock, on the entity as saved.
        onRecordLoaded(changeId, entity);
        return entity;
    }

    /** Use this to do other work, like relational queries, etc. */
    public void onRecordLoaded(long changeId, T record){}

    @Override
    public void onStart(){}

    @Override
    public void onFinish(long changeId){}

    @Override
    public void onRecordChanged(long changeId, SyncEntity localRecord, String json, ContentValuesSink values) {
    }

    @Override
    public void onSync(long changeId, long id, DataAccess data) {
        SyncEntity entity = store.get(id);
        if (entity != null && data != null) {
            try {
                // Only a "sync" value marks the row; without one, nothing changes. Errors are
                // logged only in debug mode.
                data.getString("sync").ifPresent(key -> markSynced(entity, key));
            } catch (Exception e) {
                if(context.isDebugEnabled()){
                    context.debug(e);
                }
            }
        }
    }

    private void markSynced(SyncEntity entity, String key) {
        entity.setSyncId(key);
        // Writes just the sync column, leaving other stored fields as they are.
        store.update((T) entity, "sync");
    }

    @Override
    public void onRecordRemoved(long changeId, java.util.UUID syncId, Date dateCreated) {
        // An unknown sync id is ignored.
        T current = findBySyncId(syncId);
        if (current != null) {
            store.removeById(current.getId().longValue());
        }
    }

    @Override
    public void init(ApiImplContext context, Uri uri, Connection connection, DataStore dataStore) {
        this.context = context;
        this.uri = uri;
        StoreProvider provider = context.getApi(StoreProvider.class);
        // The store comes from the uri and entityClass, so init must run before the lookups above.
        this.store = provider.getStore(uri, entityClass);
    }

    public AbstractEntitySyncListener(Class<T> entityClass){
        this.entityClass = entityClass;
    }
}
