/*
 * Sync callback bound to one ShapePolyLinesRecordFragment. Update events go to that fragment
 * through notifySyncFinished. Insert events are passed to SyncCallbacks.notifyRemoved and change
 * events to SyncCallbacks.notifyChanged, each with this listener as the source.
 */
package com.apps.lifecycle;

import com.dranotix.android.gis.ShapePolyLinesRecordFragment;

public final class ShapePolyLinesRecordListener
implements SyncRecordStore.ApiCallbackListener {
    private final ShapePolyLinesRecordFragment fragment;

    public ShapePolyLinesRecordListener(ShapePolyLinesRecordFragment shapePolyLinesRecordFragment) {
        this.fragment = shapePolyLinesRecordFragment;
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
        ShapePolyLinesRecordFragment.notifySyncFinished(this.fragment, syncRecord);
    }
}
