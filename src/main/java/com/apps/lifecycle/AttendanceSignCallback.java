/*
 * Listens to the sync-record store for the attendance sign screen. Change and insert events go to
 * the shared SyncCallbacks helpers, with this listener as the source. Each updated record goes to
 * AttendanceSignFragment.onEntitySynced.
 */
package com.apps.lifecycle;

import android.view.View;

import com.dranotix.android.patrol.AttendanceSignFragment;

public final class AttendanceSignCallback implements SyncRecordStore.ApiCallbackListener
{
    private final AttendanceSignFragment fragment;
    private final ApiImplContext         apiContext;
    private final View                   view;

    public AttendanceSignCallback(AttendanceSignFragment fragment,
                                  ApiImplContext apiContext,
                                  View view)
    {
        this.fragment = fragment;
        this.apiContext = apiContext;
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
        // The fragment, API context and view are the ones fixed at construction; this class holds
        // no other state.
        AttendanceSignFragment.onEntitySynced(fragment, apiContext, view, param);
    }
}
