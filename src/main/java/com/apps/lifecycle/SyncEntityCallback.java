/*
 * Routes SyncRecordStore events for one AbstractSyncEntity. Completed updates go to the entity
 * itself, while change and insert events are handed to static SyncCallbacks helpers with this
 * callback as the source.
 */
package com.apps.lifecycle;

public final class SyncEntityCallback implements SyncRecordStore.ApiCallbackListener {
    private final AbstractSyncEntity entity;

    public SyncEntityCallback(AbstractSyncEntity entity) {
        this.entity = entity;
    }

    @Override
    public final void onUpdate(SyncRecord rc) {
        entity.onRecordCompleted(rc);
    }

    @Override
    public void onChanged(Observable2 o, Object arg) {
        SyncCallbacks.notifyChanged(this, o, arg);
    }

    @Override
    public void onInsert(SyncRecord rc) {
        SyncCallbacks.notifyRemoved(this, rc);
    }

}
