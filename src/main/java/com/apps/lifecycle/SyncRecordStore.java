/*
 * Queue of sync records that notifies its listeners as an Observable2. Each insert overload
 * returns the new record's id, which get, cancel and delete take. AbstractSyncEntity queues
 * records, cancels stale ones and deletes finished ones through it.
 */
package com.apps.lifecycle;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public interface SyncRecordStore extends Observable2 {
    SyncRecord get(long id);
    SyncStatus getStatus();
    void cancel(long id);
    /**
     * The overloads differ in what follows the uri: a time range, an HTTP method with parameters,
     * a date, a file id, or a query with orders.
     */
    long insert(String authority, Long identity, List<Long> ids, String uri, long recordId, String startTime, String endTime);
    long insert(String authority, Long identity, List<Long> ids, HttpClient.HttpMethod2 method, String uri, long dateUpdated, String... params);
    long insert(String authority, Long identity, List<Long> ids, String uri, java.util.Date dateUpdated);
    long insert(String authority, Long identity, List<Long> ids, String uri, java.util.UUID fileId);
    long insert(String authority, Long identity, List<Long> ids, String uri, Query.Condition query, java.util.Collection<Query.Order> orders);
    java.util.Iterator<? extends SyncRecord> query(String uri, long recordId);
    interface ApiCallbackListener extends Observer {
        void onInsert(SyncRecord record);
        void onUpdate(SyncRecord record);

        /** A store change reaches the listeners in one of these forms; each hands on to the next. */
        @Override
        default void notifyChanged(Observable2 observable, Object record) {
            // Any other observable or record type throws ClassCastException here.
            notifyChanged((SyncRecordStore) observable, (SyncRecord) record);
        }

        default void notifyChanged(SyncRecordStore observable, SyncRecord record) {
            onChanged(observable, record);
        }

        /**
         * Does nothing by default; a listener must override it to react, since onInsert and
         * onUpdate are not reached from this chain.
         */
        default void onChanged(Observable2 observable, Object record) {
        }
    }
    void addListener(SyncRecordStore.ApiCallbackListener lcl);
    void removeListener(SyncRecordStore.ApiCallbackListener lcl);
    void delete(long recordId);
}
