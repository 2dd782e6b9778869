/*
 * A JTS GeometryFilter that Geometry.apply calls once for each component geometry, gathering the
 * line strings it meets into a caller-supplied collection. The convertToLines flag decides whether
 * linear rings are copied into new plain LineStrings or added unchanged.
 */
package com.apps.lifecycle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFilter;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;

public class LineStringCollector implements GeometryFilter {
    /**
     * Receives every match in visit order. It is supplied by the caller and filled in place.
     */
    public Collection output;
    /**
     * When true, each LinearRing is rebuilt as a plain LineString from the same coordinate
     * sequence.
     */
    public boolean convertToLines = false;

    public LineStringCollector(Collection output, boolean convertToLines) {
        this.output = output;
        this.convertToLines = convertToLines;
    }

    /**
     * Uses the non-converting mode, so rings come back as LinearRing objects because JTS
     * LinearRing extends LineString.
     */
    public static List collectLines(Geometry geometry) {
        List lines = new ArrayList();
        geometry.apply(new LineStringCollector(lines, false));
        return lines;
    }

    @Override
    public void filter(Geometry geometry) {
        // This check must come before the LineString check, since a LinearRing would otherwise
        // match that branch and be added unchanged.
        if (this.convertToLines && (geometry instanceof LinearRing)) {
            LineString line = geometry.getFactory().createLineString(((LinearRing) geometry).getCoordinateSequence());
            this.output.add(line);
            return;
        }
        // Points, polygons and collections fall through both checks and are skipped. Their inner
        // lines are still reached, because apply visits the components themselves.
        if (geometry instanceof LineString) {
            this.output.add(geometry);
        }
    }
}
