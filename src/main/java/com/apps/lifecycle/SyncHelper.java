package com.apps.lifecycle;

import java.util.UUID;

/** Looks up labeled sync items and requests their selection. */
public interface SyncHelper {
    void requestSync(FragmentHost host, SelectionListener event, boolean async);
    /**
     * Looks items up by the same UUID that SyncEntity.getSyncId returns.
     */
    LabeledSyncItem findByUuid(UUID syncId);

    /** Callbacks for the selection of an item. */
    public interface SelectionListener {
        boolean shouldSkip(LabeledSyncItem selectedItem);
        void onItemChanged(LabeledSyncItem selectedItem, boolean cancep);
        void onDismiss();
    }
}
