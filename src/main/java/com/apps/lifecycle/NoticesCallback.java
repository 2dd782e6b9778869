/*
 * Sync-record store listener for the notices screen. Change and insert events go to the shared
 * SyncCallbacks helpers, with this listener as the source. Each updated record goes to
 * NoticesFragment.postRefresh together with the fragment and view given at construction.
 */
package com.apps.lifecycle;

import android.view.View;

import com.dranotix.android.patrol.NoticesFragment;

public final class NoticesCallback implements SyncRecordStore.ApiCallbackListener
{
    private final NoticesFragment fragment;
    private final View            view;

    public NoticesCallback(NoticesFragment fragment, View view)
    {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onChanged(Observable2 api, Object value)
    {
        SyncCallbacks.notifyChanged(this, api, value);
    }

    @Override
    public void onInsert(SyncRecord param)
    {
        SyncCallbacks.notifyRemoved(this, param);
    }

    @Override
    public final void onUpdate(SyncRecord param)
    {
        NoticesFragment.postRefresh(fragment, view, param);
    }
}
