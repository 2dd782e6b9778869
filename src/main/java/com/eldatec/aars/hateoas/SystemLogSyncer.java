/*
 * Reacts to system log records arriving during sync by routing each to the store named in its
 * type. init must run first, since it caches the connection, store provider, SystemLog store and
 * sync record store that createRecord uses. A DELETE entry is passed to that store's listeners as
 * a removal; any other action queues a sync record whose condition matches the store's authority
 * property against the entry's res. The remaining listener callbacks do nothing.
 */
package com.eldatec.aars.hateoas;

import android.net.Uri;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.Connection;
import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.DataStore;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.RecordStoreFactory;
import com.apps.lifecycle.StoreProvider;
import com.apps.lifecycle.SyncEntity;
import com.apps.lifecycle.SyncEventListener;
import com.apps.lifecycle.SyncRecordStore;

import java.util.Date;
import java.util.UUID;

public class SystemLogSyncer implements SyncEventListener {
    public Connection session;
    public Uri uri;
    public ApiImplContext database;
    public StoreProvider dataSource;
    public DataStore sessionStore;
    public SyncRecordStore syncManager;
    public EntityStore<SystemLog> table;

    @Override
    public SyncEntity createRecord(long recordId, DataAccess source) {
        EntitySchema schema = table.getSchema();
        SystemLog record = table.newEntity();
        // Fills a new SystemLog from the incoming values through the SystemLog schema.
        schema.readValue(record, source);
        EntityStore<? extends SyncEntity> target;
        try {
            // Any exception from here on, such as from this store lookup, is caught below.
            target = dataSource.getStoreByName(uri, record.getType());
            // A deleted resource is reported to the listeners of its store instead of being re-synced
            if (record.getAction() == SystemLog.LogAction.DELETE) {
                for (SyncEventListener listener : EntitySyncTasks.createListeners(target, database, session, sessionStore)) {
                    // Each listener receives the incoming recordId, res as the id and the entry's
                    // timestamp.
                    listener.onRecordRemoved(recordId, record.getRes(), record.timestamp);
                }
                return record;
            }
            EntitySchema schema2 = target.getSchema();
            // Registers a record under the target's path and name, with a Query condition that the
            // target's authority property equals res.
            syncManager.insert(schema2.path(), recordId, null, schema2.name(), database.getApi(Query.class).condition(schema2.getAuthority(), Query.Condition.Operator.EQ, record.getRes()), null);
            return record;
        } catch (Exception ignored) {
            // The entry is returned whether or not routing succeeded, so a failure leaves neither
            // a sync record nor a removal notice.
            return record;
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRecordChanged(long clientUpdateTime, SyncEntity entity, String contentUri, ContentValuesSink source) {
    }

    @Override
    public void onRecordRemoved(long clientUpdateTime, UUID clientId, Date defaultTime) {
    }

    @Override
    public void onSync(long tasks, long recordId, DataAccess source) {
    }

    @Override
    public void onFinish(long sequence) {
    }

    @Override
    public void init(ApiImplContext database, Uri uri, Connection connection, DataStore dataStore) {
        this.sessionStore = dataStore;
        this.session = connection;
        this.database = database;
        this.uri = uri;
        this.dataSource = database.getApi(StoreProvider.class);
        this.table = dataSource.getStore(uri, SystemLog.class);
        this.syncManager = database.getApi(RecordStoreFactory.class).getRecordStore(uri);
    }
}
