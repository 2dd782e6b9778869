/*
 * Coordinate reference system operations using OpenGIS referencing and JTS types. A CRS is looked
 * up by code, and createTransform builds a MathTransform between two systems. transformPoint and
 * transformRect then apply that transform and can throw TransformException. transformPoints
 * instead takes a target CRS and a float buffer.
 */
package com.apps.lifecycle;

import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;

public interface CoordinateTransformer {
    CoordinateReferenceSystem getCrs(String code);
    MathTransform createTransform(CoordinateReferenceSystem source, CoordinateReferenceSystem target);
    Geometry transformPoint(Geometry point, MathTransform transform) throws TransformException;
    Coordinate transformRect(Coordinate source, Coordinate target, MathTransform transform) throws TransformException;
    void transformPoints(CoordinateReferenceSystem targetCRS, Coordinate source, Coordinate target, float[] buffer);

}
