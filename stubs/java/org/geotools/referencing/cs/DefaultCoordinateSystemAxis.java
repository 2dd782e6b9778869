/* Stand-in for GeoTools (org.geotools, not served): a coordinate system axis and the predefined axes. */
package org.geotools.referencing.cs;

import java.util.Collections;
import java.util.Map;

import javax.measure.unit.NonSI;
import javax.measure.unit.SI;
import javax.measure.unit.Unit;

import org.geotools.referencing.AbstractIdentifiedObject;
import org.geotools.referencing.wkt.Formatter;
import org.opengis.referencing.cs.AxisDirection;
import org.opengis.referencing.cs.CoordinateSystemAxis;
import org.opengis.referencing.cs.RangeMeaning;

public class DefaultCoordinateSystemAxis extends AbstractIdentifiedObject implements CoordinateSystemAxis {
    public static final DefaultCoordinateSystemAxis GEODETIC_LONGITUDE = axis("Geodetic longitude", "\u03BB", AxisDirection.EAST, NonSI.DEGREE_ANGLE);
    public static final DefaultCoordinateSystemAxis GEODETIC_LATITUDE = axis("Geodetic latitude", "\u03C6", AxisDirection.NORTH, NonSI.DEGREE_ANGLE);
    public static final DefaultCoordinateSystemAxis LONGITUDE = axis("Longitude", "\u03BB", AxisDirection.EAST, NonSI.DEGREE_ANGLE);
    public static final DefaultCoordinateSystemAxis LATITUDE = axis("Latitude", "\u03C6", AxisDirection.NORTH, NonSI.DEGREE_ANGLE);
    public static final DefaultCoordinateSystemAxis ELLIPSOIDAL_HEIGHT = axis("Ellipsoidal height", "h", AxisDirection.UP, Formatter.METRE);
    public static final DefaultCoordinateSystemAxis GRAVITY_RELATED_HEIGHT = axis("Gravity-related height", "H", AxisDirection.UP, Formatter.METRE);
    public static final DefaultCoordinateSystemAxis ALTITUDE = axis("Altitude", "h", AxisDirection.UP, Formatter.METRE);
    public static final DefaultCoordinateSystemAxis DEPTH = axis("Depth", "d", AxisDirection.DOWN, Formatter.METRE);
    public static final DefaultCoordinateSystemAxis GEOCENTRIC_RADIUS = axis("Geocentric radius", "r", AxisDirection.UP, Formatter.METRE);
    public static final DefaultCoordinateSystemAxis SPHERICAL_LONGITUDE = axis("Spherical longitude", "\u03A9", AxisDirection.EAST, NonSI.DEGREE_ANGLE);
    public static final DefaultCoordinateSystemAxis SPHERICAL_LATITUDE = axis("Spherical latitude", "\u0398", AxisDirection.NORTH, NonSI.DEGREE_ANGLE);
    public static final DefaultCoordinateSystemAxis X = axis("x", "x", AxisDirection.EAST, Formatter.METRE);
    public static final DefaultCoordinateSystemAxis Y = axis("y", "y", AxisDirection.NORTH, Formatter.METRE);
    public static final DefaultCoordinateSystemAxis Z = axis("z", "z", AxisDirection.UP, Formatter.METRE);
    public static final DefaultCoordinateSystemAxis GEOCENTRIC_X = axis("Geocentric X", "X", AxisDirection.GEOCENTRIC_X, Formatter.METRE);
    public static final DefaultCoordinateSystemAxis GEOCENTRIC_Y = axis("Geocentric Y", "Y", AxisDirection.GEOCENTRIC_Y, Formatter.METRE);
    public static final DefaultCoordinateSystemAxis GEOCENTRIC_Z = axis("Geocentric Z", "Z", AxisDirection.GEOCENTRIC_Z, Formatter.METRE);
    public static final DefaultCoordinateSystemAxis EASTING = axis("Easting", "E", AxisDirection.EAST, Formatter.METRE);
    public static final DefaultCoordinateSystemAxis WESTING = axis("Westing", "W", AxisDirection.WEST, Formatter.METRE);
    public static final DefaultCoordinateSystemAxis NORTHING = axis("Northing", "N", AxisDirection.NORTH, Formatter.METRE);
    public static final DefaultCoordinateSystemAxis SOUTHING = axis("Southing", "S", AxisDirection.SOUTH, Formatter.METRE);
    public static final DefaultCoordinateSystemAxis TIME = axis("Time", "t", AxisDirection.FUTURE, NonSI.DAY);
    public static final DefaultCoordinateSystemAxis COLUMN = axis("Column", "i", AxisDirection.COLUMN_POSITIVE, Unit.ONE);
    public static final DefaultCoordinateSystemAxis ROW = axis("Row", "j", AxisDirection.ROW_POSITIVE, Unit.ONE);
    public static final DefaultCoordinateSystemAxis DISPLAY_X = axis("Display X", "x", AxisDirection.DISPLAY_RIGHT, Unit.ONE);
    public static final DefaultCoordinateSystemAxis DISPLAY_Y = axis("Display Y", "y", AxisDirection.DISPLAY_DOWN, Unit.ONE);

    private final String abbreviation;
    private final AxisDirection direction;
    private final Unit<?> unit;

    public DefaultCoordinateSystemAxis(Map<String, ?> properties, String abbreviation, AxisDirection direction, Unit<?> unit) {
        super(properties);
        this.abbreviation = abbreviation;
        this.direction = direction;
        this.unit = unit;
    }

    private static DefaultCoordinateSystemAxis axis(String name, String abbreviation, AxisDirection direction, Unit<?> unit) {
        return new DefaultCoordinateSystemAxis(Collections.singletonMap(NAME_KEY, name), abbreviation, direction, unit);
    }

    public String getAbbreviation() { return abbreviation; }
    public AxisDirection getDirection() { return direction; }
    public double getMinimumValue() { return Double.NEGATIVE_INFINITY; }
    public double getMaximumValue() { return Double.POSITIVE_INFINITY; }
    public RangeMeaning getRangeMeaning() { return RangeMeaning.EXACT; }
    public Unit<?> getUnit() { return unit; }

    @Override
    public String formatWKT(Formatter formatter) {
        formatter.appendCode(direction.name());
        return "AXIS";
    }
}
