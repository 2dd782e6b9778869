/*
 * A concrete subclass of GeometryRelationChecker that adds nothing and only passes the prepared
 * polygon up to the base constructor.
 */
package com.apps.lifecycle;

import org.locationtech.jts.geom.prep.PreparedPolygon;

public class EnvelopeRelationChecker extends GeometryRelationChecker {
    public EnvelopeRelationChecker(PreparedPolygon prepared) {
        super(prepared);
    }
}
