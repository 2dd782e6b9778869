/* Stand-in for GeoTools (org.geotools, not served): Lambert conformal conic with two standard parallels. */
package org.geotools.referencing.operation.projection;

import org.geotools.parameter.ParameterGroup;

public abstract class LambertConformal2SP extends MapProjection {
    public static class Provider extends AbstractProvider {
        public Provider() {
            super("Lambert_Conformal_Conic_2SP", "lcc", SEMI_MAJOR, SEMI_MINOR, CENTRAL_MERIDIAN, LATITUDE_OF_ORIGIN,
                    STANDARD_PARALLEL_1, STANDARD_PARALLEL_2, FALSE_EASTING, FALSE_NORTHING, SCALE_FACTOR);
        }

        @Override
        protected void appendStandardParallels(StringBuilder sb, ParameterGroup values, double lat0) {
            sb.append(" +lat_1=").append(num(values.doubleValue("standard_parallel_1", 0)));
            sb.append(" +lat_2=").append(num(values.doubleValue("standard_parallel_2", 0)));
        }
    }
}
