package com.apps.lifecycle;

import com.eldatec.aars.chatmedia.MediaSyncManager;

/**
 * Sync-task listener that hands each changed (finished) task on to MediaSyncManager's
 * onRequestFinished; a newly inserted task has not run yet and is ignored.
 */
public final class MediaRequestFinishedListener implements SyncRecordStore.ApiCallbackListener {
    private final MediaSyncManager manager;

    public MediaRequestFinishedListener(MediaSyncManager manager) {
        this.manager = manager;
    }

    @Override
    public void onInsert(SyncRecord record) {
    }

    @Override
    public void onUpdate(SyncRecord record) {
        MediaSyncManager.onRequestFinished(manager, record);
    }
}
