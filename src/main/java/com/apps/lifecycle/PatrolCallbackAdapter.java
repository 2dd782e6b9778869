/*
 * Forwards PatrolTask listener callbacks to static handlers, passing the layer it wraps for item
 * events and itself for change events.
 */
package com.apps.lifecycle;

import com.rallatra.patrol.PatrolTrackLayer;

public final class PatrolCallbackAdapter implements PatrolTask.PatrolListener {
    private final PatrolTrackLayer delegate;

    public PatrolCallbackAdapter(PatrolTrackLayer delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onItem(PatrolTask task, ValuedSyncItem item) {
        PatrolTrackLayer.notifyStatus(delegate, task, item);
    }

    @Override
    public void notifyChanged(PatrolTask observable, ValuedSyncItem value) {
        // Passes this adapter, not the wrapped delegate, as the source.
        ActionDispatch.dispatch(this, observable, value);
    }
}
