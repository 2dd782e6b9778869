/* Stand-in for GeoTools (org.geotools, not served): a Cartesian coordinate system. */
package org.geotools.referencing.cs;

import java.util.Map;

import org.opengis.referencing.cs.CartesianCS;
import org.opengis.referencing.cs.CoordinateSystemAxis;

public class DefaultCartesianCS extends AbstractCS implements CartesianCS {
    public static final DefaultCartesianCS PROJECTED = new DefaultCartesianCS("Projected",
            DefaultCoordinateSystemAxis.EASTING, DefaultCoordinateSystemAxis.NORTHING);
    public static final DefaultCartesianCS GEOCENTRIC = new DefaultCartesianCS("Geocentric",
            DefaultCoordinateSystemAxis.GEOCENTRIC_X, DefaultCoordinateSystemAxis.GEOCENTRIC_Y, DefaultCoordinateSystemAxis.GEOCENTRIC_Z);

    public DefaultCartesianCS(Map<String, ?> properties, CoordinateSystemAxis... axes) {
        super(properties, axes);
    }

    public DefaultCartesianCS(String name, CoordinateSystemAxis... axes) {
        super(name, axes);
    }
}
