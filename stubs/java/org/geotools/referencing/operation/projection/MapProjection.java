/*
 * Stand-in for GeoTools (org.geotools, not served): the map projections the CRS editor offers. A
 * provider names a projection and its parameters; the projection math is handed on to proj4j
 * through the PROJ.4 definition the provider writes.
 */
package org.geotools.referencing.operation.projection;

import java.util.Locale;

import javax.measure.unit.NonSI;
import javax.measure.unit.SI;
import javax.measure.unit.Unit;

import org.geotools.parameter.DefaultParameterDescriptor;
import org.geotools.parameter.DefaultParameterDescriptorGroup;
import org.geotools.parameter.ParameterGroup;
import org.geotools.referencing.AbstractIdentifiedObject;
import org.geotools.referencing.wkt.Formatter;
import org.opengis.parameter.ParameterDescriptorGroup;
import org.opengis.referencing.operation.Formula;
import org.opengis.referencing.operation.OperationMethod;

public abstract class MapProjection {

    public abstract static class AbstractProvider extends AbstractIdentifiedObject implements OperationMethod {
        public static final DefaultParameterDescriptor SEMI_MAJOR = new DefaultParameterDescriptor("semi_major", Formatter.METRE, null);
        public static final DefaultParameterDescriptor SEMI_MINOR = new DefaultParameterDescriptor("semi_minor", Formatter.METRE, null);
        public static final DefaultParameterDescriptor CENTRAL_MERIDIAN = new DefaultParameterDescriptor("central_meridian", NonSI.DEGREE_ANGLE, 0d, "longitude_of_center", "longitude_of_origin", "longitude_of_natural_origin");
        public static final DefaultParameterDescriptor LATITUDE_OF_ORIGIN = new DefaultParameterDescriptor("latitude_of_origin", NonSI.DEGREE_ANGLE, 0d, "latitude_of_center", "latitude_of_natural_origin");
        public static final DefaultParameterDescriptor STANDARD_PARALLEL_1 = new DefaultParameterDescriptor("standard_parallel_1", NonSI.DEGREE_ANGLE, 0d);
        public static final DefaultParameterDescriptor STANDARD_PARALLEL_2 = new DefaultParameterDescriptor("standard_parallel_2", NonSI.DEGREE_ANGLE, 0d);
        public static final DefaultParameterDescriptor SCALE_FACTOR = new DefaultParameterDescriptor("scale_factor", Unit.ONE, 1d, "scale_factor_at_natural_origin");
        public static final DefaultParameterDescriptor FALSE_EASTING = new DefaultParameterDescriptor("false_easting", Formatter.METRE, 0d);
        public static final DefaultParameterDescriptor FALSE_NORTHING = new DefaultParameterDescriptor("false_northing", Formatter.METRE, 0d);

        private final DefaultParameterDescriptorGroup parameters;
        private final String proj;

        /** proj is the PROJ.4 projection name the math is handed to. */
        protected AbstractProvider(String name, String proj, DefaultParameterDescriptor... descriptors) {
            super(name);
            this.proj = proj;
            this.parameters = new DefaultParameterDescriptorGroup(name, descriptors);
        }

        public Formula getFormula() { return null; }
        public Integer getSourceDimensions() { return 2; }
        public Integer getTargetDimensions() { return 2; }
        public ParameterDescriptorGroup getParameters() { return parameters; }

        /** True when the axes point west and south (the projected values are negated). */
        public boolean isSouthOriented() { return false; }

        /** The PROJ.4 projection part ("+proj=... +lon_0=..."), without the ellipsoid. */
        public String toProj4(ParameterGroup values) {
            StringBuilder sb = new StringBuilder("+proj=").append(proj);
            double lat0 = values.doubleValue("latitude_of_origin", 0);
            double sign = isSouthOriented() ? -1 : 1;
            sb.append(" +lat_0=").append(num(lat0));
            sb.append(" +lon_0=").append(num(values.doubleValue("central_meridian", 0)));
            appendStandardParallels(sb, values, lat0);
            sb.append(" +k_0=").append(num(values.doubleValue("scale_factor", 1)));
            sb.append(" +x_0=").append(num(sign * values.doubleValue("false_easting", 0)));
            sb.append(" +y_0=").append(num(sign * values.doubleValue("false_northing", 0)));
            return sb.toString();
        }

        protected void appendStandardParallels(StringBuilder sb, ParameterGroup values, double lat0) {
        }

        static String num(double v) {
            return String.format(Locale.ROOT, "%.12g", v).replaceAll("\\.?0+($|e)", "$1");
        }

        @Override
        public String formatWKT(Formatter formatter) {
            return "PROJECTION";
        }
    }
}
