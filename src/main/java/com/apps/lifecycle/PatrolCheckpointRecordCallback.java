/*
 * Sync-record store listener bound to one PatrolCheckpointRecordFragment. It forwards change and
 * insert events to the SyncCallbacks helpers, passing itself as the listener. Each updated record
 * is dispatched through PatrolCheckpointRecordFragment.dispatchSyncRecord for that fragment.
 */
package com.apps.lifecycle;

import com.dranotix.android.patrol.PatrolCheckpointRecordFragment;

public final class PatrolCheckpointRecordCallback implements SyncRecordStore.ApiCallbackListener
{
    private final PatrolCheckpointRecordFragment fragment;

    public PatrolCheckpointRecordCallback(PatrolCheckpointRecordFragment fragment)
    {
        this.fragment = fragment;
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
        PatrolCheckpointRecordFragment.dispatchSyncRecord(fragment, param);
    }
}
