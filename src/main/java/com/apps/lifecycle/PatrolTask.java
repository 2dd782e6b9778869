/*
 * Observable patrol session that records locations, with or without an address, as ValuedSyncItem
 * entries and reports a PatrolState. PatrolListener observers receive items through onItem, which
 * ActionDispatch calls.
 */
package com.apps.lifecycle;

import android.location.Location;

public interface PatrolTask extends Observable2<PatrolTask.PatrolListener> {

    enum PatrolState {
        IDLE,STARTED,PAUSED,PATROL,STOPPED
    }

    @Deprecated
    ValuedSyncItem add(Location location);
    ValuedSyncItem add(Location location,String address);
    PatrolState getStatus();
    void start();
    void stop();

    interface PatrolListener  extends Observer<PatrolListener, PatrolTask, ValuedSyncItem> {
        void onItem(PatrolTask obj, ValuedSyncItem item);
    }
}
