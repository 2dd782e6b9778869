/*
 * Listener that connects sync record store callbacks to a WorkWorldFragment and its view. An
 * update posts a refresh through the fragment's static postRefresh, passing the record. Insert and
 * change events go to SyncCallbacks helpers with this binder as the listener argument.
 */
package com.apps.lifecycle;

import android.view.View;

import com.dranotix.android.worker.WorkWorldFragment;

public final class WorkWorldBinder implements SyncRecordStore.ApiCallbackListener {
    private final WorkWorldFragment fragment;
    private final View view;

    public WorkWorldBinder(WorkWorldFragment fragment, View view) {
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
        WorkWorldFragment.postRefresh(this.fragment, this.view, sender);
    }


}
