package com.apps.lifecycle;

/** Result of a sync record. */
public enum SyncError {
    BAD_NETWORK,
    BAD_SERVER,
    BAD_CLIENT,
    BAD_REQUEST,
    UNAUTHORIZED,
    UNKNOWN,
    /**
     * Only SUCCEEDED clears the pending sync task in AbstractSyncEntity.
     */
    SUCCEEDED,
}
