package com.rallatra.patrol;

import com.apps.lifecycle.Geometry;

/**
 * Plain holder; getStore returns the field as set, possibly null.
 */
public class StoreHolder {
    public Geometry getStore() {
        return store;
    }

    public Geometry store;
}
