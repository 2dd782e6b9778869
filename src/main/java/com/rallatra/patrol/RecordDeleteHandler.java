/*
 * Handles each PatrolAlarm record loaded through sync by passing its local id to the store's
 * markDeleted; a null alarm is ignored.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.AbstractEntitySyncListener;

public class RecordDeleteHandler extends AbstractEntitySyncListener<PatrolAlarm> {

    @Override
    public void onRecordLoaded(long changeId, PatrolAlarm alarm) {
        if (alarm != null) {
            this.store.markDeleted(alarm.id.longValue());
        }
    }

    public RecordDeleteHandler() {
        super(PatrolAlarm.class);
    }
}
