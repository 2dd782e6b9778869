/*
 * Holds one JTS Geometry in a public field, which getStore returns unchanged.
 */
package com.rallatra.patrol;

import org.locationtech.jts.geom.Geometry;

public class StoreHolder {
    public Geometry getStore() {
        return store;
    }

    public Geometry store;
}
