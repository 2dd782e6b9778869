/* Stand-in for GeoTools (org.geotools, not served): Mercator with a standard parallel. */
package org.geotools.referencing.operation.projection;

import org.geotools.parameter.ParameterGroup;

public abstract class Mercator2SP extends MapProjection {
    public static class Provider extends AbstractProvider {
        public Provider() {
            super("Mercator_2SP", "merc", SEMI_MAJOR, SEMI_MINOR, CENTRAL_MERIDIAN, LATITUDE_OF_ORIGIN, STANDARD_PARALLEL_1, FALSE_EASTING, FALSE_NORTHING);
        }

        @Override
        protected void appendStandardParallels(StringBuilder sb, ParameterGroup values, double lat0) {
            sb.append(" +lat_ts=").append(num(values.doubleValue("standard_parallel_1", 0)));
        }
    }
}
