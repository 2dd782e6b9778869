/*
 * Exposes one CheckpointRecord through the RecordInfo interface for the detail screen, reading its
 * fields and getUploadState on each call rather than copying them, so it reports what the record
 * holds at that moment, and getLabelStates hands out the record's own map.
 */
package com.dranotix.android.patrol;

import com.rallatra.patrol.PatrolCheckpoint;
import com.rallatra.patrol.PatrolCheckpointRecord;

import java.util.Map;

public class RecordInfoProvider implements PatrolCheckpointRecordFragment.RecordInfo {

    private final PatrolCheckpointRecordFragment.CheckpointRecord record;

    public RecordInfoProvider(PatrolCheckpointRecordFragment.CheckpointRecord record) {
        this.record = record;
    }

    @Override
    public int getSlotCount() {
        return record.slotCount;
    }

    @Override
    public boolean isInRange() {
        return record.inRange;
    }

    @Override
    public int getUploadState() {
        return record.getUploadState();
    }

    @Override
    public PatrolCheckpoint getCheckpoint() {
        return record.checkpoint;
    }

    @Override
    public Map<PatrolCheckpointRecord, Boolean> getLabelStates() {
        return record.labelStates;
    }
}
