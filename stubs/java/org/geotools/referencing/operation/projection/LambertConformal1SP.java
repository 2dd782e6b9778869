/* Stand-in for GeoTools (org.geotools, not served): Lambert conformal conic with one standard parallel. */
package org.geotools.referencing.operation.projection;

import org.geotools.parameter.ParameterGroup;

public abstract class LambertConformal1SP extends MapProjection {
    public static class Provider extends AbstractProvider {
        public Provider() {
            super("Lambert_Conformal_Conic_1SP", "lcc", SEMI_MAJOR, SEMI_MINOR, CENTRAL_MERIDIAN, LATITUDE_OF_ORIGIN, SCALE_FACTOR, FALSE_EASTING, FALSE_NORTHING);
        }

        @Override
        protected void appendStandardParallels(StringBuilder sb, ParameterGroup values, double lat0) {
            sb.append(" +lat_1=").append(num(lat0));
        }
    }
}
