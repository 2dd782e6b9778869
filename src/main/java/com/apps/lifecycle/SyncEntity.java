package com.apps.lifecycle;

import java.util.UUID;

/** Entity with a sync id and a version */
public interface SyncEntity extends Identifiable {
    UUID getSyncId();
    /**
     * Takes a String although getSyncId returns a UUID; markSynced passes the server key.
     */
    void setSyncId(String value);
    Long getVersion();
}
