/* Stand-in for GeoTools (org.geotools, not served): an operation between two systems, done by proj4j. */
package org.geotools.referencing.operation;

import java.util.Collection;
import java.util.Collections;

import org.geotools.referencing.AbstractIdentifiedObject;
import org.geotools.referencing.wkt.Formatter;
import org.opengis.metadata.quality.PositionalAccuracy;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.CoordinateOperation;
import org.opengis.referencing.operation.MathTransform;

public class Proj4Operation extends AbstractIdentifiedObject implements CoordinateOperation {
    private final CoordinateReferenceSystem source, target;
    private final MathTransform transform;

    public Proj4Operation(CoordinateReferenceSystem source, CoordinateReferenceSystem target, MathTransform transform) {
        super(source.getName().getCode() + " \u21E8 " + target.getName().getCode());
        this.source = source;
        this.target = target;
        this.transform = transform;
    }

    public CoordinateReferenceSystem getSourceCRS() { return source; }
    public CoordinateReferenceSystem getTargetCRS() { return target; }
    public String getOperationVersion() { return null; }
    public Collection<PositionalAccuracy> getCoordinateOperationAccuracy() { return Collections.emptySet(); }
    public MathTransform getMathTransform() { return transform; }

    @Override
    public String formatWKT(Formatter formatter) {
        return "COORDINATE_OPERATION";
    }
}
