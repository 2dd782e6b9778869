package com.apps.lifecycle;

import com.rallatra.patrol.BaseHumanSync;

public final class PatrolEventAdapter implements SyncRecordStore.ApiCallbackListener {
    private final BaseHumanSync delegate;

    public PatrolEventAdapter(BaseHumanSync delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onInsert(SyncRecord sr) {
        SyncCallbacks.notifyRemoved(this, sr);
    }

    @Override
    public void onChanged(Observable2 observable, Object value) {
        SyncCallbacks.notifyChanged(this, observable, value);
    }

    /**
     * Record updates go to the static dispatchResponse together with the wrapped delegate, which
     * stays fixed after construction.
     */
    @Override
    public final void onUpdate(SyncRecord sr) {
        BaseHumanSync.dispatchResponse(delegate, sr);
    }
}
