package com.apps.lifecycle;

import java.util.List;
import org.locationtech.jts.algorithm.PointLocator;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.prep.PreparedGeometry;

public abstract class GeometryRelationChecker {
    public PreparedGeometry factory;
    public PointLocator relation;

    public GeometryRelationChecker(PreparedGeometry prepared) {
        this.factory = prepared;
        // The locator is fetched once, at construction.
        this.relation = prepared.getLocator();
    }

    /**
     * Returns true at the first point whose location is not 2. An empty list gives false.
     */
    public boolean hasNonMatch(Geometry geometry, List points) {
        for (Coordinate point : (List<Coordinate>) points) {
            if (PointLocation.locate(point, geometry) != 2) {
                return true;
            }
        }
        return false;
    }
}
