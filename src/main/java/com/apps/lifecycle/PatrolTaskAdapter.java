package com.apps.lifecycle;

import com.rallatra.patrol.MediaCache;

public final class PatrolTaskAdapter implements SyncRecordStore.ApiCallbackListener {
    private final MediaCache delegate;

    public PatrolTaskAdapter(MediaCache delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onInsert(SyncRecord sr) {
        SyncCallbacks.notifyRemoved(this, sr);
    }

    @Override
    public void notifyChanged(Observable2 observable, Object value) {
        SyncCallbacks.notifyChanged(this, observable, value);
    }

    /**
     * Record updates go to the static MediaCache.handleRequestDone with the wrapped cache, whose
     * reference never changes after construction.
     */
    @Override
    public final void onUpdate(SyncRecord sr) {
        MediaCache.handleRequestDone(delegate, sr);
    }
}
