/*
 * Queued record as seen by listeners; AbstractSyncEntity matches its id and checks its error for
 * SUCCEEDED.
 */
package com.apps.lifecycle;

/** A queued sync task. */
public interface SyncRecord {
    Long getId();
    String getUri();
    HttpClient.HttpMethod2 getDirection();
    SyncState getStatus();
    SyncError getError();
}
