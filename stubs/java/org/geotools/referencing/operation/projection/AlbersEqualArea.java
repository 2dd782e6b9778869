/* Stand-in for GeoTools (org.geotools, not served): Albers equal-area conic. */
package org.geotools.referencing.operation.projection;

import org.geotools.parameter.ParameterGroup;

public abstract class AlbersEqualArea extends MapProjection {
    public static class Provider extends AbstractProvider {
        public Provider() {
            super("Albers_Conic_Equal_Area", "aea", SEMI_MAJOR, SEMI_MINOR, CENTRAL_MERIDIAN, LATITUDE_OF_ORIGIN,
                    STANDARD_PARALLEL_1, STANDARD_PARALLEL_2, FALSE_EASTING, FALSE_NORTHING);
        }

        @Override
        protected void appendStandardParallels(StringBuilder sb, ParameterGroup values, double lat0) {
            sb.append(" +lat_1=").append(num(values.doubleValue("standard_parallel_1", 0)));
            sb.append(" +lat_2=").append(num(values.doubleValue("standard_parallel_2", 0)));
        }
    }
}
