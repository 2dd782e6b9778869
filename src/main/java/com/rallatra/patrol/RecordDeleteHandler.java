package com.rallatra.patrol;

import com.apps.lifecycle.AbstractEntitySyncListener;

public class RecordDeleteHandler extends AbstractEntitySyncListener<PatrolAlarm> {

    /**
     * Every loaded alarm is marked deleted by its local id. A null record is ignored.
     */
    @Override
    public void onRecordLoaded(long recordId, PatrolAlarm arg) {
        if (arg != null) {
            this.store.markDeleted(arg.id.longValue());
        }
    }

    public RecordDeleteHandler() {
        super(PatrolAlarm.class);
    }
}
