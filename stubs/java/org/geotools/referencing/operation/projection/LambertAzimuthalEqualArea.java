/* Stand-in for GeoTools (org.geotools, not served): Lambert azimuthal equal-area. */
package org.geotools.referencing.operation.projection;

import javax.measure.unit.NonSI;

import org.geotools.parameter.DefaultParameterDescriptor;

public abstract class LambertAzimuthalEqualArea extends MapProjection {
    public static class Provider extends AbstractProvider {
        public static final DefaultParameterDescriptor LATITUDE_OF_CENTRE =
                new DefaultParameterDescriptor("latitude_of_center", NonSI.DEGREE_ANGLE, 0d, "latitude_of_origin");
        public static final DefaultParameterDescriptor LONGITUDE_OF_CENTRE =
                new DefaultParameterDescriptor("longitude_of_center", NonSI.DEGREE_ANGLE, 0d, "central_meridian");

        public Provider() {
            super("Lambert_Azimuthal_Equal_Area", "laea", SEMI_MAJOR, SEMI_MINOR, LATITUDE_OF_CENTRE, LONGITUDE_OF_CENTRE, FALSE_EASTING, FALSE_NORTHING);
        }
    }
}
