/* Stand-in for GeoTools (org.geotools, not served): Mercator with a scale factor at the equator. */
package org.geotools.referencing.operation.projection;

public abstract class Mercator1SP extends MapProjection {
    public static class Provider extends AbstractProvider {
        public Provider() {
            super("Mercator_1SP", "merc", SEMI_MAJOR, SEMI_MINOR, CENTRAL_MERIDIAN, LATITUDE_OF_ORIGIN, SCALE_FACTOR, FALSE_EASTING, FALSE_NORTHING);
        }
    }
}
