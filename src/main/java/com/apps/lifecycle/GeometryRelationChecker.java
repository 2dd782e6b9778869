/*
 * Holds a prepared JTS polygon and the point locator it supplies, and offers a point-by-point
 * containment test. Subclasses add nothing but a constructor, and the test uses the geometry
 * passed to it rather than the stored polygon.
 */
package com.apps.lifecycle;

import java.util.List;
import org.locationtech.jts.algorithm.locate.PointOnGeometryLocator;
import org.locationtech.jts.algorithm.locate.SimplePointInAreaLocator;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.prep.PreparedPolygon;

public abstract class GeometryRelationChecker {
    /**
     * The prepared polygon given at construction. Its point locator is read once into the relation
     * field.
     */
    public PreparedPolygon factory;
    public PointOnGeometryLocator relation;

    public GeometryRelationChecker(PreparedPolygon prepared) {
        this.factory = prepared;
        // The locator is fetched once here so that each checker keeps the same locator instance.
        this.relation = prepared.getPointLocator();
    }

    /**
     * Returns true as soon as any point's location code from SimplePointInAreaLocator differs from
     * 2, and returns false when every point gives 2 or the list is empty. Elements are cast to
     * Coordinate, so a list holding other types throws ClassCastException.
     */
    public boolean hasNonMatch(Geometry geometry, List points) {
        for (Coordinate point : (List<Coordinate>) points) {
            if (SimplePointInAreaLocator.locate(point, geometry) != 2) {
                return true;
            }
        }
        return false;
    }
}
