/*
 * Sync callback bound to one ShapePointRecordFragment. Update events go to that fragment through
 * notifySyncChanged. Insert events are passed to SyncCallbacks.notifyRemoved and change events to
 * SyncCallbacks.notifyChanged, each with this listener as the source.
 */
package com.apps.lifecycle;

import com.dranotix.android.gis.ShapePointRecordFragment;

public final class ShapePointRecordListener
implements SyncRecordStore.ApiCallbackListener {
    private final ShapePointRecordFragment fragment;

    public ShapePointRecordListener(ShapePointRecordFragment shapePointRecordFragment) {
        this.fragment = shapePointRecordFragment;
    }

    @Override
    public void onInsert(SyncRecord syncRecord) {
        SyncCallbacks.notifyRemoved(this, syncRecord);
    }

    @Override
    public void onChanged(Observable2 observable, Object record) {
        SyncCallbacks.notifyChanged(this, observable, record);
    }

    @Override
    public final void onUpdate(SyncRecord syncRecord) {
        ShapePointRecordFragment.notifySyncChanged(this.fragment, syncRecord);
    }
}
