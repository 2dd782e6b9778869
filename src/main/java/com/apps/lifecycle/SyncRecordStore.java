package com.apps.lifecycle;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public interface SyncRecordStore extends Observable2<SyncRecordStore.ApiCallbackListener> {
    SyncRecord get(long id);
    SyncStatus getStatus();
    void cancel(long id);
    /**
     * Every insert returns the new record id, which AbstractSyncEntity stores as its pending task.
     */
    long insert(String authority, Long identity, List<Long> ids, String uri, long recordId, String startTime, String endTime);
    long insert(String authority, Long identity, List<Long> ids, HttpClient.HttpMethod2 method, String uri, long dateUpdated, String... params);
    /**
     * Used by updateRecord to date a record from the last sync.
     */
    long insert(String authority, Long identity, List<Long> ids, String uri, java.util.Date dateUpdated);
    long insert(String authority, Long identity, List<Long> ids, String uri, java.util.UUID fileId);
    /**
     * Used by insertRecord with a null condition and null orders.
     */
    long insert(String authority, Long identity, List<Long> ids, String uri, Query.Condition query, java.util.Collection<Query.Order> orders);
    java.util.Iterator<? extends SyncRecord> query(String uri, long recordId);
    interface ApiCallbackListener extends Observer<SyncRecordStore.ApiCallbackListener, SyncRecordStore, SyncRecord> {
        void onInsert(SyncRecord record);
        void onUpdate(SyncRecord record);
    }
    void addListener(SyncRecordStore.ApiCallbackListener lcl);
    void removeListener(SyncRecordStore.ApiCallbackListener lcl);
    /**
     * AbstractSyncEntity cancels stale records but deletes finished ones.
     */
    void delete(long recordId);
}
