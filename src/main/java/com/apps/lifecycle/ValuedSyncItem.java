package com.apps.lifecycle;

import org.locationtech.jts.geom.Geometry;

/** Labeled sync item with geometry values */
public interface ValuedSyncItem extends LabeledSyncItem{
    /**
     * The values are returned as one Geometry, next to label and code.
     */
    Geometry getValues();
}
