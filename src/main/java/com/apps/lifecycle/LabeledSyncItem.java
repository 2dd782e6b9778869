package com.apps.lifecycle;

/** Sync entity with a code and a label. */
public interface LabeledSyncItem extends SyncEntity {
    /**
     * Label and code add to the sync id and version.
     */
    String getLabel();
    String getCode();
}
