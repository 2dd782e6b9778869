/*
 * Forwards sync-store callbacks: onInsert goes to SyncCallbacks.notifyRemoved, onChanged to
 * SyncCallbacks.notifyChanged, and onUpdate to the static notifySyncRecord together with the
 * fragment held since construction.
 */
package com.apps.lifecycle;

import com.dranotix.android.gis.ShapePolygonRecordFragment;

public final class ShapePolygonRecordCallback implements SyncRecordStore.ApiCallbackListener {
    private final ShapePolygonRecordFragment fragment;

    public ShapePolygonRecordCallback(ShapePolygonRecordFragment shapePolygonRecordFragment) {
        this.fragment = shapePolygonRecordFragment;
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
        ShapePolygonRecordFragment.notifySyncRecord(this.fragment, syncRecord);
    }
}
