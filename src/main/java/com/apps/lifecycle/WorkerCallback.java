/*
 * Sync callback tied to one worker task and one task id. Update events go to
 * WorkWorldSyncTask.dispatchStatus with both. Insert events are passed to
 * SyncCallbacks.notifyRemoved and change events to SyncCallbacks.notifyChanged, with this callback
 * as the source.
 */
package com.apps.lifecycle;

import com.eldatec.aars.worker.WorkWorldSyncTask;

import java.util.UUID;

public final class WorkerCallback
implements SyncRecordStore.ApiCallbackListener {
    private final WorkWorldSyncTask worker;
    private final UUID taskId;

    public WorkerCallback(WorkWorldSyncTask worker, UUID taskId) {
        this.worker = worker;
        this.taskId = taskId;
    }

    @Override
    public void onInsert(SyncRecord syncRecord) {
        SyncCallbacks.notifyRemoved(this, syncRecord);
    }

    @Override
    public void onChanged(Observable2 observable, Object record) {
        SyncCallbacks.notifyChanged(this, observable, record);
    }

    @Override
    public final void onUpdate(SyncRecord syncRecord) {
        WorkWorldSyncTask.dispatchStatus(this.worker, this.taskId, syncRecord);
    }
}
