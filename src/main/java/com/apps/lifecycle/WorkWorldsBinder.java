/*
 * Routes sync record store callbacks for a WorkWorldsFragment and its view. onUpdate hands the
 * fragment, the view and the record to the static WorkWorldsFragment.postRefresh. onInsert and
 * notifyChanged delegate to SyncCallbacks static helpers, passing this binder along.
 */
package com.apps.lifecycle;

import android.view.View;

import com.dranotix.android.worker.WorkWorldsFragment;

public final class WorkWorldsBinder implements SyncRecordStore.ApiCallbackListener {
    private final WorkWorldsFragment fragment;
    private final View view;

    public WorkWorldsBinder(WorkWorldsFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onInsert(SyncRecord sr) {
        SyncCallbacks.notifyRemoved(this, sr);
    }

    @Override
    public void notifyChanged(Observable2 sender, Object args) {
        SyncCallbacks.notifyChanged(this, sender, args);
    }

    @Override
    public final void onUpdate(SyncRecord sender) {
        WorkWorldsFragment.postRefresh(this.fragment, this.view, sender);
    }

}
