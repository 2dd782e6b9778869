/* Stand-in for GeoTools (org.geotools, not served): an ellipsoidal (longitude, latitude) coordinate system. */
package org.geotools.referencing.cs;

import java.util.Map;

import org.opengis.referencing.cs.CoordinateSystemAxis;
import org.opengis.referencing.cs.EllipsoidalCS;

public class DefaultEllipsoidalCS extends AbstractCS implements EllipsoidalCS {
    public static final DefaultEllipsoidalCS GEODETIC_2D = new DefaultEllipsoidalCS("Geodetic 2D",
            DefaultCoordinateSystemAxis.GEODETIC_LONGITUDE, DefaultCoordinateSystemAxis.GEODETIC_LATITUDE);

    public DefaultEllipsoidalCS(Map<String, ?> properties, CoordinateSystemAxis... axes) {
        super(properties, axes);
    }

    public DefaultEllipsoidalCS(String name, CoordinateSystemAxis... axes) {
        super(name, axes);
    }
}
