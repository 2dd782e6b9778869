/*
 * Holds a latitude/longitude with a CRS tag as a GeoPoint and converts JTS geometries into AMap
 * LatLngs. Each JTS coordinate is read with Y as latitude and X as longitude, and the geometry's
 * SRID is turned into a CRS string for CoordinateConverter. Geometries of the wrong type, or null,
 * give null rather than an exception.
 */
package com.eldatec.aars.amap;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import com.apps.lifecycle.GeoPoint;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

import java.util.ArrayList;
import java.util.List;

public class CrsPoint implements GeoPoint {
    public final LatLng latLng;
    public final String crs;
    public final double altitude;

    public CrsPoint(LatLng latLng, String crs) {
        this.latLng = latLng;
        this.crs = crs;
        // fixed default altitude for every point
        altitude = 50.0;
    }

    public static LatLng toLatLng(GeoPoint point, Context context) {
        return CoordinateConverter.convertWithContext(point.getLatitude(), point.getLongitude(), point.getCRS(), context);
    }

    /**
     * Only a JTS Point is converted, with Y as latitude and X as longitude. Null input or any
     * other geometry gives null.
     */
    public static LatLng fromGeometry(Geometry position, Context context) {
        if (position != null) {
            if (position instanceof Point) {
                Point pointGeometry = (Point) position;
                String crs = sridToCrs(pointGeometry.getSRID());
                return CoordinateConverter.convertWithContext(pointGeometry.getY(), pointGeometry.getX(), crs, context);
            }
        }
        return null;
    }

    /**
     * The input is treated as a GCJ02 coordinate, and the result is always tagged "EPSG:4326".
     */
    public static CrsPoint fromLatLng(LatLng latLng, Context context) {
        LatLng outLatLng = CoordinateConverter.gcj02ToWgs84(latLng.latitude, latLng.longitude);
        return new CrsPoint(outLatLng, "EPSG:4326");
    }

    /**
     * An SRID of 0 or -1 gives an empty string and any other value gives "EPSG:" plus the number;
     * for example, 4326 gives "EPSG:4326".
     */
    public static String sridToCrs(int SRID) {
        if (SRID == 0 || SRID == -1) {
            return "";
        } else {
            return "EPSG:" + SRID;
        }
    }

    /**
     * For a JTS Polygon, getCoordinates returns the exterior ring and then each hole, with each
     * ring's closing point repeated, all flattened into one list. For example, a triangle with no
     * holes gives four points.
     */
    public static List<LatLng> toPolygonPoints(Geometry position, Context context) {
        if (position != null) {
            if (position instanceof Polygon) {
                Polygon polygon = (Polygon) position;
                String crs = sridToCrs(polygon.getSRID());
                List<LatLng> points = new ArrayList<>();
                for (Coordinate coordinate : polygon.getCoordinates()) {
                    LatLng latLng = CoordinateConverter.convertWithContext(coordinate.y, coordinate.x, crs, context);
                    points.add(latLng);
                }
                return points;
            }
        }
        return null;
    }

    /**
     * Accepts any LineString, including a LinearRing, and converts its coordinates in order.
     */
    public static List<LatLng> toPolylinePoints(Geometry position, Context context) {
        if (position != null) {
            if (position instanceof LineString) {
                LineString line = (LineString) position;
                String crs = sridToCrs(line.getSRID());
                List<LatLng> points = new ArrayList<>();
                for (Coordinate coordinate : line.getCoordinates()) {
                    LatLng latLng = CoordinateConverter.convertWithContext(coordinate.y, coordinate.x, crs, context);
                    points.add(latLng);
                }
                return points;
            }
        }
        return null;
    }

    @Override
    public double getAltitude() {
        return altitude;
    }

    @Override
    public double getLatitude() {
        return latLng.latitude;
    }

    @Override
    public double getLongitude() {
        return latLng.longitude;
    }

    @Override
    public String getCRS() {
        return crs;
    }

    /**
     * Returns a new point in the same CRS with the deltas added in degrees, leaving this point
     * unchanged.
     */
    public CrsPoint offset(double latitude, double longitude) {
        return new CrsPoint(new LatLng(this.latLng.latitude + latitude, this.latLng.longitude + longitude), crs);
    }
}
