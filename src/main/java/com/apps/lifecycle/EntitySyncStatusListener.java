/*
 * Same callback adapter as the details listener, but bound to EntitySyncStatusFragment. Inserts
 * and changes go through SyncCallbacks with this listener, and each updated record is passed to
 * the fragment's static onSyncRecordChanged.
 */
package com.apps.lifecycle;

import com.dranotix.android.hateoas.EntitySyncStatusFragment;

public final class EntitySyncStatusListener implements SyncRecordStore.ApiCallbackListener {
    private final EntitySyncStatusFragment fragment;

    public EntitySyncStatusListener(EntitySyncStatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onInsert(SyncRecord sr) {
        SyncCallbacks.notifyRemoved(this, sr);
    }

    @Override
    public void notifyChanged(SyncRecordStore observable, SyncRecord arg) {
        SyncCallbacks.notifyChanged(this, observable, arg);
    }

    @Override
    public final void onUpdate(SyncRecord sr) {
        EntitySyncStatusFragment.onSyncRecordChanged(this.fragment, sr);
    }
}
