/*
 * Forwards a record to an ApiCallbackListener: a removal reaches onUpdate only for a non-null
 * record, and a change always reaches onInsert after the observable is cast to SyncRecordStore.
 */
package com.apps.lifecycle;

public final class SyncCallbacks {
    public static void notifyRemoved(SyncRecordStore.ApiCallbackListener cb, SyncRecord record){
        if(record != null){
            cb.onUpdate(record);}
    }

    public static void notifyChanged(SyncRecordStore.ApiCallbackListener cl, Observable2<?> observable, Object arg) {
        SyncRecordStore store = (SyncRecordStore) observable;
        cl.onInsert((SyncRecord) arg);
    }
}
