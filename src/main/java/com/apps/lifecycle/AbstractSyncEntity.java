/*
 * Queues, on login, a sync record for the entity store behind the auth manager's redirect uri, and
 * clears it once it succeeds. Each schema has two settings keys, "LastSyncTime.<name>" (epoch
 * millis) and "LastSyncTask.<name>" (the id of the pending record, 0 for none). Together they
 * decide whether onLogin queues a record, cancels a pending one, or does nothing.
 * onRecordCompleted clears the pending id, stores a sync time and deletes the record. The fields
 * mirror both values so they still count when no settings store is available, and apiContext must
 * be set, for example by setApiImplContext, before onLogin runs.
 */
package com.apps.lifecycle;

import android.database.SQLException;
import android.net.Uri;

import java.util.Date;

/** Base for services that schedule sync records for an entity store on login.
 * The last sync time and the pending sync task are kept in the settings store. */
public abstract class AbstractSyncEntity<T extends EntityBase> extends AuthServiceImpl  {
    /**
     * Class handed to StoreProvider.getStore in onLogin to pick the typed entity store.
     */
    public final Class<T> entityClass;
    /**
     * Null until onLogin resolves it; the settings keys are built from its schema name.
     */
    public EntityStore<T> store;
    public SyncRecordStore recordStore;
    public SyncProgress progress;
    public SettingsStore prefs;
    /**
     * When true, each queued record id is also reported to SyncProgress.
     */
    public boolean fullSync = false;
    /**
     * In-memory fallback for the stored sync time, in epoch millis; 0 means no sync has finished
     * yet.
     */
    public long lastSyncTime = 0;
    public SyncRecordStore.ApiCallbackListener recordListener;
    /**
     * Holds the id returned by recordStore.insert, not a time; 0 means no record is pending.
     */
    public long lastTaskTime = 0;
    /**
     * Set by setApiImplContext; when null, onLogin grants read access without asking.
     */
    public AuthChecker permissions;
    /**
     * Authority passed to recordStore.insert; when null or empty it becomes the schema name on
     * first use.
     */
    public String syncKey;

    /**
     * Leaves fullSync false, so no progress is reported.
     */
    public AbstractSyncEntity(Class<T> entityClass) {
        this.entityClass = entityClass;
    }

    /**
     * Stores are resolved again on every login, so a changed redirect uri takes effect at the next
     * login.
     */
    @Override
    public synchronized void onLogin(String userCode, String token) {
        // Without a redirect uri nothing is resolved and no listener is registered.
        Uri uri = authManager.getRedirectUri();
        if (uri == null)
            return;

        recordStore = apiContext.getApi(RecordStoreFactory.class).getRecordStore(uri);
        store = apiContext.getApi(StoreProvider.class).getStore(uri, entityClass);
        String entityName = store.getSchema().name();
        prefs = apiContext.getApi(SettingsStore.class);

        // Access is refused only when a checker exists and does not return GRANTED for a GET on
        // this entity name.
        boolean access = (permissions == null) ||
                AuthChecker.AuthResult.GRANTED.equals(permissions.authorize(entityName, AuthChecker.HttpMethod.GET));

        if(access) {
            // listen for changes of the sync records
            if (recordListener == null) {
                try {
                    recordListener = new SyncEntityCallback(this);
                    recordStore.addListener(recordListener);
                } catch (Exception ignore) {
                }
            }

            // Starts from the in-memory value; with a settings store, a stored number replaces it
            // and a missing or empty value gives 0, while a parse failure keeps the in-memory
            // value.
            long lastSyncTime = this.lastSyncTime;

            try {
                if (prefs != null) {
                    String storedTime = prefs.get("LastSyncTime." + store.getSchema().name());
                    if (storedTime != null && !storedTime.isEmpty()) {
                        lastSyncTime = Long.parseLong(storedTime);
                    } else {
                        lastSyncTime = 0;
                    }
                }
            } catch (Exception ignore) {
            }

            long lastTaskTime = readTaskTime(prefs);

            // Four cases: no sync time and no pending id queue a first record; a pending id,
            // whatever the sync time, goes to checkRecord. A sync time with no pending id queues a
            // record only when it is older than 600000 ms. Example: synced at 1,000,000 and now
            // 1,700,000 gives 700,000 and queues; at 1,500,000 it gives 500,000 and nothing runs.
            if (lastSyncTime == 0) {
                if (lastTaskTime == 0) {
                    insertRecord();
                } else {
                    // checkRecord never queues, so a new record waits for a later login after the
                    // pending id has gone back to 0.
                    checkRecord(lastTaskTime); // blow away
                }
            } else {
                if ((System.currentTimeMillis() - lastSyncTime) > 600000) // more than 10 minutes since the last sync
                {
                    if (lastTaskTime == 0) {
                        updateRecord(lastSyncTime);
                    } else {
                        checkRecord(lastTaskTime); // blow away
                    }
                }
            }
        }
    }

    /**
     * Queues a record through the Date overload, carrying the last sync time as its date, then
     * stores the id as pending.
     */
    public void updateRecord(long timeUpdated) {
        EntitySchema schema = store.getSchema();

        if (syncKey == null || syncKey.isEmpty()) {
            syncKey = schema.name();
        }

        // The schema name goes in as the uri argument.
        long recordId = recordStore.insert(
                syncKey,
                null,
                null,
                schema.name(),
                new Date(timeUpdated)
        );

        // Storing the id is what sends later logins to checkRecord rather than queuing again, and
        // lets onRecordCompleted recognise the record.
        writeTaskTime(prefs, recordId);

        // SyncProgress is looked up only once it is needed and then kept in the field.
        if (fullSync) {
            if (progress == null) {
                progress = apiContext.getApi(SyncProgress.class);
            }
            if (progress != null) {
                progress.onProgress(recordId);
            }
        }
    }

    /**
     * Same as updateRecord, but with two nulls after the uri Java resolves to the Query.Condition
     * and orders overload, so the record carries neither a date nor a condition.
     */
    public void insertRecord() {
        EntitySchema schema = store.getSchema();

        if (syncKey == null || syncKey.isEmpty()) {
            syncKey = schema.name();
        }

        long recordId = recordStore.insert(
                syncKey,
                null,
                null,
                schema.name(),
                null, null
        );

        writeTaskTime(prefs, recordId);

        if (fullSync) {
            if (progress == null) {
                progress = apiContext.getApi(SyncProgress.class);
            }
            if (progress != null) {
                progress.onProgress(recordId);
            }
        }
    }

    /**
     * Fetches the AuthChecker once here; onLogin reads only the field.
     */
    @Override
    public void setApiImplContext(ApiImplContext context) {
        this.apiContext = context;
        this.permissions = apiContext.getApi(AuthChecker.class);
    }

    /**
     * Lets a subclass turn on progress reporting for every queued record.
     */
    public AbstractSyncEntity(Class<T> entityClass, boolean fullSync){
        this.entityClass = entityClass;
        this.fullSync = fullSync;
    }

    /**
     * The boxed id is unboxed for get and cancel. An existing record is cancelled and its id stays
     * stored, while a record the store no longer has resets the pending id to 0. Only
     * android.database.SQLException is caught, and it is logged only in debug mode.
     */
    private void checkRecord(Long lastTaskTime) {
        if (recordStore != null) {
            try {
                if (recordStore.get(lastTaskTime) != null) {
                    recordStore.cancel(lastTaskTime); // cancel the old record
                } else {
                    writeTaskTime(prefs, 0);
                }
            }
            catch (SQLException se){
                if(apiContext.isDebugEnabled()){
                    apiContext.debug(se);
                }
            }
        }
    }

    /**
     * A stored value wins and a missing or empty one reads as 0; with no settings store, or when
     * reading or parsing throws, the in-memory field is returned.
     */
    public long readTaskTime(SettingsStore prefs) {
        if(prefs != null) {
            try {
                String storedTaskTime = prefs.get("LastSyncTask." + store.getSchema().name());
                if (storedTaskTime != null && !storedTaskTime.isEmpty()) {
                    return Long.parseLong(storedTaskTime);
                }
                return 0;
            } catch (Exception ignore) {
            }
        }

        return this.lastTaskTime;
    }

    /**
     * The field is set even if persisting fails; the value is saved as a decimal string.
     */
    public void saveSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
        try {
            SettingsStore prefs = apiContext.getApi(SettingsStore.class);
            if (prefs != null) {
                prefs.set("LastSyncTime." + store.getSchema().name(), lastSyncTime + "");
            }
        } catch (Exception ignore) {
        }
    }

    /** Called when a sync record finishes; when the pending task succeeded, it is cleared and the sync time is stored. */
    public synchronized void onRecordCompleted(SyncRecord record) {
        // Records without an id cannot match the pending id and are ignored.
        Long recordId = record.getId();

        if (recordId == null) {
            return;
        }

        long lastTaskTime = readTaskTime(prefs);

        // Compares numerically after unboxing; a failed pending record keeps its id, so the next
        // login goes to checkRecord.
        if (recordId == lastTaskTime && SyncError.SUCCEEDED.equals(record.getError())) {
            writeTaskTime(prefs, 0);
            // Stores a time 120000 ms in the past, so the 600000 ms check in onLogin passes 480000
            // ms after completion. Example: done at T, stored T−120000, a login at T+500000 sees
            // 620000 and queues.
            saveSyncTime(System.currentTimeMillis() - 120000); // 2 minutes ago
            recordStore.delete(lastTaskTime); // remove the finished record
        }
    }

    /**
     * The field is updated even when no settings store is given or saving throws; writing 0 marks
     * that no record is pending.
     */
    public void writeTaskTime(SettingsStore prefs, long lastTaskTime) {
        this.lastTaskTime = lastTaskTime;

        try {
            if (prefs != null) {
                prefs.set("LastSyncTask." + store.getSchema().name(), lastTaskTime + "");
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * The field is cleared before removal, so the next login registers afresh even if removal
     * throws; the stores themselves are kept.
     */
    @Override
    public synchronized void onLogout(String userCode, String token) {
        try {
            if (recordListener != null && recordStore != null) {
                SyncRecordStore.ApiCallbackListener listener = recordListener;
                this.recordListener = null;
                recordStore.removeListener(listener);
            }
        } catch (Exception ignore) {
        }
    }
}
