/* Stand-in for GeoTools (org.geotools, not served): the defining conversion (projection and its values) of a projected system. */
package org.geotools.referencing.operation;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.geotools.parameter.Parameter;
import org.geotools.referencing.AbstractIdentifiedObject;
import org.geotools.referencing.operation.projection.MapProjection;
import org.geotools.referencing.wkt.Formatter;
import org.opengis.metadata.quality.PositionalAccuracy;
import org.opengis.parameter.GeneralParameterValue;
import org.opengis.parameter.ParameterValueGroup;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.OperationMethod;
import org.opengis.referencing.operation.Projection;

public class DefaultConversion extends AbstractIdentifiedObject implements Projection {
    private final MapProjection.AbstractProvider method;
    private final ParameterValueGroup values;

    public DefaultConversion(Map<String, ?> properties, MapProjection.AbstractProvider method, ParameterValueGroup values) {
        super(properties);
        this.method = method;
        this.values = values;
    }

    public CoordinateReferenceSystem getSourceCRS() { return null; }
    public CoordinateReferenceSystem getTargetCRS() { return null; }
    public String getOperationVersion() { return null; }
    public Collection<PositionalAccuracy> getCoordinateOperationAccuracy() { return Collections.emptySet(); }
    public MathTransform getMathTransform() { return null; }
    public MapProjection.AbstractProvider getMethod() { return method; }
    public ParameterValueGroup getParameterValues() { return values; }

    /** PROJECTION and the PARAMETER values, the ellipsoid axes left to the SPHEROID element. */
    public void formatParameters(Formatter formatter) {
        formatter.element("PROJECTION", method.getName().getCode());
        for (GeneralParameterValue v : values.values()) {
            String name = v.getDescriptor().getName().getCode();
            if (name.equals("semi_major") || name.equals("semi_minor")) continue;
            formatter.element("PARAMETER", name, ((Parameter) v).doubleValue());
        }
    }

    @Override
    public String formatWKT(Formatter formatter) {
        formatParameters(formatter);
        return "CONVERSION";
    }
}
