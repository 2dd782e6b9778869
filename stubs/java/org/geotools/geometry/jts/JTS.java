/* Stand-in for GeoTools (org.geotools, not served): applies a math transform to JTS coordinates and geometries. */
package org.geotools.geometry.jts;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.CoordinateSequence;
import org.locationtech.jts.geom.CoordinateSequenceFilter;
import org.locationtech.jts.geom.Geometry;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;

public final class JTS {
    private JTS() {
    }

    /** Transforms the first two ordinates; dest (made when null) keeps the source z. */
    public static Coordinate transform(Coordinate source, Coordinate dest, MathTransform transform) throws TransformException {
        if (dest == null) dest = new Coordinate();
        double[] pt = {source.x, source.y, source.getZ()};
        double[] out = new double[Math.max(3, transform.getTargetDimensions())];
        if (transform.getSourceDimensions() == 3 && Double.isNaN(pt[2])) pt[2] = 0;
        transform.transform(pt, 0, out, 0, 1);
        dest.x = out[0];
        dest.y = out[1];
        dest.setZ(transform.getTargetDimensions() == 3 ? out[2] : source.getZ());
        return dest;
    }

    /** A transformed copy of the geometry. */
    public static Geometry transform(Geometry geometry, final MathTransform transform) throws TransformException {
        Geometry copy = geometry.copy();
        final TransformException[] failure = new TransformException[1];
        copy.apply(new CoordinateSequenceFilter() {
            public void filter(CoordinateSequence seq, int i) {
                if (failure[0] != null) return;
                try {
                    Coordinate c = transform(seq.getCoordinate(i), null, transform);
                    seq.setOrdinate(i, 0, c.x);
                    seq.setOrdinate(i, 1, c.y);
                } catch (TransformException e) {
                    failure[0] = e;
                }
            }

            public boolean isDone() { return failure[0] != null; }
            public boolean isGeometryChanged() { return true; }
        });
        if (failure[0] != null) throw failure[0];
        copy.geometryChanged();
        return copy;
    }
}
