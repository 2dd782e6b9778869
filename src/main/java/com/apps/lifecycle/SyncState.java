/*
 * Coarse state of a single record, as returned by SyncRecord.getStatus.
 */
package com.apps.lifecycle;

public enum SyncState {
    READY,
    SYNC,
    WAIT,
}
