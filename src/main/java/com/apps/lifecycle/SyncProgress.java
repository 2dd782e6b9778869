package com.apps.lifecycle;

/** Tracks the progress of a sync */
public interface SyncProgress {
    /**
     * Gets the id of each record queued while fullSync is set.
     */
    void onProgress(long lastRecord);
    SyncStatus getPhase();
    boolean isActive();
}
