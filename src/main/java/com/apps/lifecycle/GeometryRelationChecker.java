package com.apps.lifecycle;

import java.util.List;

public abstract class GeometryRelationChecker {
    public PreparedGeometry factory;
    public GeometryLocator relation;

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
