package com.apps.lifecycle;

import org.locationtech.jts.geom.Geometry;

/** Labeled sync item with geometry values */
public interface ValuedSyncItem extends LabeledSyncItem{
    /**
     * The values are returned as one Geometry, next to label and code.
     */
    Geometry getValues();

    /** Who may see entries placed at this item (WorkWorldFragment copies it); items carry none of their own: PUBLIC. */
    default com.eldatec.aars.worker.Visibility getVisibility() {
        return com.eldatec.aars.worker.Visibility.PUBLIC;
    }
}
