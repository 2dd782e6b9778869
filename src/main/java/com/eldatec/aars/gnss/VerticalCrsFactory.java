/*
 * Builds a GeoTools vertical CRS from three strings: the inherited name, axisName matched against
 * the codes of the axes in AXES, and datumTypeName matched against the names in DATUM_TYPES. The
 * same single-entry name map labels both the datum and the CRS. Any null string or unmatched name
 * yields null instead of an exception.
 */
package com.eldatec.aars.gnss;

import java.util.Collections;
import java.util.Map;

import org.geotools.referencing.crs.DefaultVerticalCRS;
import org.geotools.referencing.cs.DefaultCoordinateSystemAxis;
import org.geotools.referencing.cs.DefaultVerticalCS;
import org.geotools.referencing.datum.DefaultVerticalDatum;
import org.opengis.referencing.crs.VerticalCRS;
import org.opengis.referencing.datum.VerticalDatumType;

public class VerticalCrsFactory extends AbstractCrsBuilder<VerticalCRS> {
    /**
     * Lookup table only; an axis is chosen by comparing axisName with getName().getCode(), not by
     * position.
     */
    public static DefaultCoordinateSystemAxis[] AXES = {DefaultCoordinateSystemAxis.GEODETIC_LONGITUDE, DefaultCoordinateSystemAxis.GEODETIC_LATITUDE, DefaultCoordinateSystemAxis.LONGITUDE, DefaultCoordinateSystemAxis.LATITUDE, DefaultCoordinateSystemAxis.ELLIPSOIDAL_HEIGHT, DefaultCoordinateSystemAxis.GRAVITY_RELATED_HEIGHT, DefaultCoordinateSystemAxis.ALTITUDE, DefaultCoordinateSystemAxis.DEPTH, DefaultCoordinateSystemAxis.GEOCENTRIC_RADIUS, DefaultCoordinateSystemAxis.SPHERICAL_LONGITUDE, DefaultCoordinateSystemAxis.SPHERICAL_LATITUDE, DefaultCoordinateSystemAxis.X, DefaultCoordinateSystemAxis.Y, DefaultCoordinateSystemAxis.Z, DefaultCoordinateSystemAxis.GEOCENTRIC_X, DefaultCoordinateSystemAxis.GEOCENTRIC_Y, DefaultCoordinateSystemAxis.GEOCENTRIC_Z, DefaultCoordinateSystemAxis.EASTING, DefaultCoordinateSystemAxis.WESTING, DefaultCoordinateSystemAxis.NORTHING, DefaultCoordinateSystemAxis.SOUTHING, DefaultCoordinateSystemAxis.TIME, DefaultCoordinateSystemAxis.COLUMN, DefaultCoordinateSystemAxis.ROW, DefaultCoordinateSystemAxis.DISPLAY_X, DefaultCoordinateSystemAxis.DISPLAY_Y};
    public static VerticalDatumType[] DATUM_TYPES = {VerticalDatumType.OTHER_SURFACE, VerticalDatumType.GEOIDAL, VerticalDatumType.valueOf("ELLIPSOIDAL"), VerticalDatumType.DEPTH, VerticalDatumType.BAROMETRIC, VerticalDatumType.valueOf("ORTHOMETRIC")};
    public String axisName;
    public String datumTypeName;

    public VerticalCRS createVerticalCrs() {
        if (this.axisName == null || this.datumTypeName == null || this.name == null) {
            return null;
        }
        Map<String, String> properties = Collections.singletonMap("name", this.name);
        DefaultCoordinateSystemAxis[] axes = AXES;
        DefaultVerticalCS verticalCs = null;
        // The loop does not stop at a match, so when two entries share a code the later one is
        // used.
        for (DefaultCoordinateSystemAxis axis : axes) {
            if (this.axisName.equals(axis.getName().getCode())) {
                verticalCs = new DefaultVerticalCS(axis);
            }
        }
        VerticalDatumType[] datumTypes = DATUM_TYPES;
        DefaultVerticalDatum verticalDatum = null;
        for (VerticalDatumType datumType : datumTypes) {
            // equals is case-sensitive, so a datumTypeName that differs from name() only in letter
            // case matches nothing and the method returns null.
            if (this.datumTypeName.equals(datumType.name())) {
                verticalDatum = new DefaultVerticalDatum(properties, datumType);
            }
        }
        // Either lookup failing is reported by null, so callers must check the result.
        if (verticalCs == null || verticalDatum == null) {
            return null;
        }
        return new DefaultVerticalCRS(properties, verticalDatum, verticalCs);
    }
}
