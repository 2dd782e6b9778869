/* Stand-in for GeoTools (org.geotools, not served): Transverse Mercator (Gauss-Krüger, UTM), also south-orientated. */
package org.geotools.referencing.operation.projection;

public abstract class TransverseMercator extends MapProjection {
    public static class Provider extends AbstractProvider {
        public Provider() {
            this("Transverse_Mercator");
        }

        protected Provider(String name) {
            super(name, "tmerc", SEMI_MAJOR, SEMI_MINOR, CENTRAL_MERIDIAN, LATITUDE_OF_ORIGIN, SCALE_FACTOR, FALSE_EASTING, FALSE_NORTHING);
        }
    }

    /** Westing = false easting - x, southing = false northing - y (EPSG 9808). */
    public static class Provider_SouthOrientated extends Provider {
        public Provider_SouthOrientated() {
            super("Transverse Mercator (South Orientated)");
        }

        @Override
        public boolean isSouthOriented() { return true; }
    }
}
