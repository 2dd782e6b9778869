package com.apps.lifecycle;

import com.eldatec.aars.hateoas.SyncTriggerManager;

/**
 * Hands every inserted or changed sync task on to SyncTriggerManager.onTaskChanged.
 */
public final class SyncTaskListener implements SyncRecordStore.ApiCallbackListener {
    private final SyncTriggerManager manager;

    public SyncTaskListener(SyncTriggerManager manager) {
        this.manager = manager;
    }

    @Override
    public void onInsert(SyncRecord record) {
        SyncTriggerManager.onTaskChanged(manager, record);
    }

    @Override
    public void onUpdate(SyncRecord record) {
        SyncTriggerManager.onTaskChanged(manager, record);
    }
}
