/*
 * Adapts SyncRecordStore callbacks for EntitySyncStatusDetailsFragment. Insert and change
 * notifications are passed, together with this listener, to the SyncCallbacks helpers. onUpdate
 * hands each changed record to the fragment's static onSyncRecordChanged, using the fragment given
 * at construction.
 */
package com.apps.lifecycle;

import com.dranotix.android.hateoas.EntitySyncStatusDetailsFragment;

public final class EntitySyncStatusDetailsListener implements SyncRecordStore.ApiCallbackListener {
    private final EntitySyncStatusDetailsFragment fragment;

    public EntitySyncStatusDetailsListener(EntitySyncStatusDetailsFragment fragment) {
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
        EntitySyncStatusDetailsFragment.onSyncRecordChanged(this.fragment, sr);
    }
}
