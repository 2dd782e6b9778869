/*
 * Follows a GPS position along an ordered route of segments, keeping the remaining route distance,
 * a cursor inside the current segment and a small state machine. configure builds the route and
 * moves the state from reset (0) to prepared (1). start checks fine-location permission and
 * requests GPS updates, moving to running (2); pause and update switch between running and paused
 * (3); stop removes the updates, clears the route and returns to reset. While running, each fix
 * with an accuracy goes through updatePosition, which advances a RouteCursor vertex by vertex and
 * segment by segment, after which listeners get integer milestone codes. setApiImplContext must be
 * called before start.
 */
package com.eldatec.aars.gnss;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextSetter;
import com.apps.lifecycle.TrackingController;
import com.apps.lifecycle.CoordinateTransformer;
import com.apps.lifecycle.Holder;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import com.apps.lifecycle.PermissionChecker;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;

import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;

/**
 * Simple implementation of GPS navigator
 */

@MenuButtonInfo(api = TrackingController.class)
public class GnssNavigator implements TrackingController, ApiImplContextSetter {

    /**
     * Listeners for milestone codes. A listener that throws while being notified is removed; see
     * notifyStatus.
     */
    public final ArrayList<StatusListener> observers = new ArrayList<StatusListener>();
    /**
     * Route segments in travel order. The lock on this list also guards cursor, segmentIndex and
     * the distance fields.
     */
    public final ArrayList<RouteSegment> segments = new ArrayList<>();
    // 0 reset, 1 prepared, 2 running, 3 paused
    public final Holder<Integer> state = new Holder<Integer>(0);
    public Context context = null;
    public LocationManager locationManager = null;
    public float azimuth = 0;
    /**
     * Distance still to go to the end of the route: the cursor's remaining distance in the current
     * segment plus every later gap and segment length.
     */
    public double totalDistance = 0;
    /**
     * Value returned by getSpeed, set in updatePosition from either the cursor's offset or its
     * remaining distance.
     */
    public double segmentDistance = 0;
    /**
     * Bearing in radians from the last fix that had one, or NaN when the fix had none.
     */
    public float bearing = Float.NaN;
    /**
     * Set once a fix passes the final vertex of the last segment. A later fix on that segment that
     * is out of reach again clears it.
     */
    public boolean offRoute = false;
    /**
     * Index of the segment the cursor is on. Segments before it count as passed, and configure
     * refuses to insert before it.
     */
    public int segmentIndex = 0;

    /**
     * Code that measureDistance looks up through crsService. While a service is set,
     * isWgs84Compatible refuses every geometry.
     */
    public String crsCode = "EPSG:4326";
    public CoordinateReferenceSystem crs = null;
    public MathTransform transform = null;
    public CoordinateTransformer crsService = null;
    public ApiImplContext apiContext = null;

    public RouteCursor cursor = null;

    public final LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {

            // Fixes without an accuracy estimate are ignored.
            if (!location.hasAccuracy())
                return;


            double longitude = location.getLongitude();
            double latitude = location.getLatitude();
            double altitude = location.getAltitude();
            float direction = location.getBearing();
            boolean hasBearing = location.hasBearing();

            // Fixes that arrive while the navigator is not running are dropped before they touch
            // the route.
            synchronized (state) {
                if (state.get() != 2)
                    return;
            }

            if (updatePosition(longitude, latitude, altitude, hasBearing, direction)) {

            // The state is checked again because pause or stop may have run during updatePosition.
            // In that case no position event is sent.
            synchronized (state) {
                if (state.get() != 2)
                    return;
            }
                notifyStatus(16);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };


    /**
     * Inserts a segment at index, or appends it for -1 or an index past the end, and adjusts
     * totalDistance so that it still covers the whole remaining route.
     */
    @Override
    public void configure(int index, int id, String name, Geometry lineString, float cumulativeLength) {
        if (lineString == null)
            throw new InvalidParameterException();

        if (!isWgs84Compatible(lineString))
            throw new InvalidParameterException();

        synchronized (segments) {
            // -1 means append.
            if (index == -1)
                index = segments.size();

            // Inserting before the current segment would invalidate the cursor and the distance
            // already passed. Negative indexes other than -1 also fail here, because segmentIndex
            // is never below 0.
            if (segmentIndex > index)
                throw new IllegalStateException();

            if (index < 0 || index >= segments.size())
                index = segments.size();
            // Because index is never below segmentIndex, the tail and middle cases below always
            // have a previous segment, and the middle case also has a next one.
            segments.add(index, new RouteSegment(id, name, lineString, cumulativeLength));

            // Example: the cursor is on segment 0 with 40 of 100 left, and a new segment is
            // inserted at 0. The old progress of 40 is removed, and the old segment's full 100
            // plus the gap from the new line to it are added. The new cursor's full length is
            // added below. On the first configure, cursor is null and totalDistance simply becomes
            // the segment length.
            if (segmentIndex == index) {

                // the current segment is changed or added
                if (cursor != null)
                    totalDistance = totalDistance - cursor.traveledDistance + cursor.segmentLength
                            + gapLength(lineString, cursor.segment.geometry);
                // The cursor restarts at the first vertex of the new segment. The first configured
                // segment is where the cursor is first created.
                cursor = new RouteCursor(segments.get(segmentIndex));
                totalDistance += cursor.traveledDistance;
                segmentDistance = 0;

            } else if (index == segments.size() - 1) {

                // the tail segment is changed or added
                totalDistance = totalDistance + gapLength(segments.get(index - 1).geometry, lineString)
                        + new RouteCursor(segments.get(index)).segmentLength;
            } else {

                // An inserted middle segment replaces the gap between its neighbours with both gaps
                // around it as well as its own length.
                totalDistance = totalDistance + gapLength(segments.get(index - 1).geometry, lineString)
                        + new RouteCursor(segments.get(index)).segmentLength
                        + gapLength(lineString, segments.get(index + 1).geometry)
                        - gapLength(segments.get(index - 1).geometry, segments.get(index + 1).geometry);
            }

            // The first configured segment makes the navigator ready to start; later calls leave
            // the other states as they are.
            synchronized (state) {
                if (state.get() == 0)
                    state.set(1);
            }
        }

        // Sent after every successful configure, outside the segments lock.
        notifyStatus(1);
    }

    /**
     * Sums the measured distance between consecutive vertices in a float. A Point, or a line with
     * fewer than two vertices, has length 0, and any other geometry type throws.
     */
    private double lineLength(Geometry geom) {

        if (geom instanceof Point)
            return 0;

        if (!(geom instanceof LineString))
            throw new InvalidParameterException();

        var lineString = (LineString) geom;
        int numPoints = lineString.getNumPoints();

        if (numPoints < 2)
            return 0;

        float length = 0;
        float[] results = new float[]{0};
        var coord0 = lineString.getCoordinateN(0);
        var coord1 = (Coordinate) null;

        for (int i = 1; i < numPoints; i++) {
            coord1 = lineString.getCoordinateN(i);
            measureDistance(coord0, coord1, results);
            length += results[0];
            coord0 = coord1;
        }
        return length;
    }

    /**
     * Measures the jump from the last vertex of geom0 to the first vertex of geom1. A Point serves
     * as both of its own ends.
     */
    private double gapLength(Geometry geom0, Geometry geom1) {

        Point point0;
        Point point1;

        if (geom0 instanceof Point) {
            point0 = (Point) geom0;
        } else if (geom0 instanceof LineString) {
            var lineString = (LineString) geom0;
            point0 = lineString.getPointN(lineString.getNumPoints() - 1);
        } else {
            throw new InvalidParameterException();
        }

        if (geom1 instanceof Point) {
            point1 = (Point) geom1;
        } else if (geom1 instanceof LineString) {
            var lineString = (LineString) geom1;
            point1 = lineString.getPointN(0);
        } else {
            throw new InvalidParameterException();
        }

        float[] results = new float[]{0};
        measureDistance(point0.getCoordinate(), point1.getCoordinate(), results);
        return results[0];
    }

    /**
     * Writes the distance between two lon/lat coordinates into results[0]. The projected path runs
     * only when the transform, CRS code and coordinate service are all set, and it looks the CRS
     * up once and caches it. If any of these is missing, or a step throws and is logged,
     * Location.distanceBetween computes the result instead, with y as latitude and x as longitude.
     */
    private void measureDistance(Coordinate p0, Coordinate p1, float[] results) {

        if (transform != null && crsCode != null && crsService != null) {

            if (crs == null) {
                try {
                    crs = crsService.getCrs(crsCode);
                } catch (Exception e) {
                    logError(e);
                }
            }

            if (crs != null) {
                try {
                    p0 = crsService.transformRect(p0, null, transform);
                    p1 = crsService.transformRect(p1, null, transform);
                    crsService.transformPoints(crs, p0, p1, results);
                    return;
                } catch (Exception e) {
                    logError(e);
                }
            }
        }

        Location.distanceBetween(p0.y, p0.x, p1.y, p1.x, results);
    }

    /**
     * A geometry is accepted only while no coordinate service with a CRS code is set,
     * and only with SRID 4326, -1 or 0.
     */
    private boolean isWgs84Compatible(Geometry geom) {
        int srid = geom.getSRID();

        // This check comes before the SRID check, so a set service rejects even SRID 4326.
        if (crsService != null && crsCode != null)
            return false;

        if (srid == 4326 || srid == -1 || srid == 0)
            return true;

        return false;
    }

    @Override
    public String describe(int index) {
        // Throws IndexOutOfBoundsException for an index outside the route.
        return segments.get(index).name;
    }

    @Override
    public void update() {
        // Resumes a paused navigator; any other state throws. pause never removes location
        // updates, so fixes simply start being applied again.
        synchronized (state) {
            if (state.get() != 3)
                throw new IllegalStateException();

            state.set(2);
        }

        notifyStatus(4);
    }

    @Override
    public void addStatusListener(StatusListener observer) {

        if (observer == null)
            throw new IllegalArgumentException("The observer is null.");

        synchronized (observers) {

            // Registering the same listener twice throws rather than duplicating its
            // notifications.
            if (observers.contains(observer))
                throw new IllegalStateException("Observer " + observer + " is already registered.");

            observers.add(observer);
        }
    }

    @Override
    public double getSpeed() {
        // Returns segmentDistance, which is a distance and not a rate.
        return segmentDistance;
    }

    @Override
    public void removeStatusListener(StatusListener observer) {

        if (observer == null)
            throw new IllegalArgumentException("The observer is null.");

        synchronized (observers) {

            int idx = observers.indexOf(observer);

            if (idx == -1)
                throw new IllegalStateException("Observer " + observer + " was not registered.");

            observers.remove(idx);
        }
    }

    @Override
    public float getHeading() {
        return azimuth;
    }

    @Override
    public int getCount() {
        return segmentIndex;
    }

    @Override
    public Point getStartPosition() {
        // Point built from the last fix matched by the cursor, using the segment geometry's
        // factory. It is null until a segment is configured.
        return cursor == null ? null : cursor.segment.geometry.getFactory().createPoint(cursor.matchedPosition);
    }

    @Override
    public Point getEndPosition() {
        // Position of the cursor's current target vertex, or a Point segment's centroid.
        return cursor == null ? null : cursor.segment.geometry.getFactory().createPoint(cursor.segmentPoint);
    }

    public void clearSegments() {

        // Resets the route and progress under the segments lock. The state field is left to the
        // caller.
        synchronized (segments) {
            segmentIndex = 0;
            cursor = null;
            segments.clear();
            totalDistance = 0;
            segmentDistance = 0;
            offRoute = false;
        }
    }

    public synchronized void notifyStatus(int milestoneReached) {

        // Calls each listener in registration order on the calling thread. A listener that throws
        // is removed through the iterator, so the loop can continue safely.
        synchronized (observers) {

            Iterator<StatusListener> iter = observers.iterator();

            while (iter.hasNext()) {
                StatusListener observer = iter.next();
                try {
                    observer.onStatusChanged(milestoneReached);
                } catch (Exception e) {
                    iter.remove();
                }
            }
        }
    }

    public void logError(Exception e) {

        if (apiContext == null)
            return;

        if (!apiContext.isDebugEnabled())
            return;

        apiContext.logError("com.dranotix.impl.gnss.navi.Navigator", e);
    }

    /**
     * Applies one fix to the route and returns false only when no segment is configured. Whenever
     * the cursor passes the final vertex of a segment and another segment follows, the cursor
     * moves on, the remaining total drops by the gap and that segment's length, and the same fix
     * is tried again there.
     */
    public boolean updatePosition(double longitude, double latitude, double altitude, boolean hasBearing, float direction) {

        synchronized (segments) {

            if (cursor == null)
                return false;

            if (hasBearing)
                bearing = (float) Math.toRadians(direction);
            else
                bearing = Float.NaN;

            boolean offmap = false;
            // The part of totalDistance that lies beyond the current segment. It stays fixed
            // unless the cursor changes segment.
            double distance = totalDistance - cursor.traveledDistance;
            var currentPosition = new Coordinate(longitude, latitude, altitude);
            // offmap is the negation of advanceTo. It is true when the target vertex is still
            // beyond the reach threshold, which ends the loop.
            while (!(offmap = !cursor.advanceTo(currentPosition))) {

                // On the last segment, passing its final vertex ends the loop with offmap false.
                if (segments.size() - 1 == segmentIndex)
                    break;

                segmentIndex++;
                // Java reads the old cursor's geometry before the assignment replaces the cursor.
                // Subtracting the gap and the full length mirrors how configure added them.
                distance = distance
                        - gapLength(cursor.segment.geometry, (cursor = new RouteCursor(segments.get(segmentIndex))).segment.geometry)
                        - cursor.segmentLength;
            }

            // Example: 500 beyond the segment and a cursor with 95 left give a totalDistance of
            // 595.
            totalDistance = distance + cursor.traveledDistance;
            // At the first vertex this is the distance to that vertex; after that it is the
            // remaining distance in the segment.
            segmentDistance = cursor.vertexIndex == 0 ? cursor.offsetInSegment : cursor.traveledDistance;

            // Code 17 is sent once, when the end of the last segment is first passed. Code 18 is
            // sent only when a later fix on the last segment is out of reach again.
            if (!offmap) {
                if (!offRoute) {
                    offRoute = true;
                    notifyStatus(17);
                }
            } else {
                if (offRoute) {
                    offRoute = false;
                    if (segments.size() - 1 == segmentIndex) {
                        notifyStatus(18);
                    }
                }
            }
            return true;
        }
    }

    public boolean requestUpdates() {

        // The GPS provider needs fine location. setApiImplContext must
        // have run before this.
        int permissionCheckResult =
                PermissionChecker.checkPermission(apiContext.getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheckResult != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        // A minimum time and distance of 0 ask for every GPS fix, and the fixes arrive on
        // locationListener.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);

        return true;
    }

    public void stopLocationUpdates() {
        locationManager.removeUpdates(locationListener);
    }

    @Override
    public int getStatus() {
        synchronized (state) {
            return state.get();
        }
    }

    @Override
    public void pause() {
        synchronized (state) {
            if (state.get() != 2)
                throw new IllegalStateException();

            state.set(3);
        }

        notifyStatus(3);
    }

    @Override
    public void setApiImplContext(ApiImplContext apiContext) {
        // Stores the context and fetches the LocationManager used by requestUpdates and
        // stopLocationUpdates. A null context throws here.
        this.apiContext = apiContext;
        this.context = apiContext.getContext();
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void start() {
        // Only a prepared navigator can start. Without fine-location permission, start returns
        // quietly, stays prepared and sends no event.
        synchronized (state) {
            if (state.get() != 1)
                throw new IllegalStateException();

            if (!requestUpdates())
                return;

            state.set(2);
        }

        notifyStatus(2);
    }

    @Override
    public void stop() {
        // Allowed only while running or paused. Updates are removed before the state goes back to
        // reset; then the route is cleared and code 5 is sent.
        synchronized (state) {
            if (state.get() == 0)
                throw new IllegalStateException();

            if (state.get() == 1)
                throw new IllegalStateException();

            stopLocationUpdates();

            state.set(0);
        }

        clearSegments();
        notifyStatus(5);
    }

    /**
     * Fixed route entry except for cumulativeLength, which RouteCursor.advanceTo uses as the reach
     * threshold: a vertex counts as reached once the fix is within that distance. index holds the
     * id passed to configure, not the position in the list.
     */
    public static class RouteSegment {

        public final int index;
        public final Geometry geometry;
        public final String name;
        public float cumulativeLength;

        public RouteSegment(int index, String name, Geometry geom, float cumulativeLength) {
            this.index = index;
            this.name = name;
            this.geometry = geom;
            this.cumulativeLength = cumulativeLength;
        }
    }

    /**
     * Tracks the current position along one route segment, advancing through
     * its vertices as they are reached.
     */
    public class RouteCursor {

        public RouteSegment segment;
        public double segmentLength;
        public double traveledDistance;
        public double offsetInSegment = 0;
        public int vertexIndex = 0;
        public Coordinate segmentPoint;
        public Coordinate matchedPosition;

        public RouteCursor(RouteSegment segment) {
            // The cursor starts at vertex 0 with offset 0, and its remaining distance equals the
            // full segment length. For a Point, the target is the Point's centroid.
            this.traveledDistance = segmentLength =  lineLength((this.segment = segment).geometry);
            segmentPoint = (segment.geometry instanceof LineString) ?
                ((LineString)segment.geometry).getPointN(vertexIndex).getCoordinate()
                : segment.geometry.getCentroid().getCoordinate() ;
        }

        /**
         * Measures from the fix to the target vertex and keeps traveledDistance equal to
         * offsetInSegment plus the lengths of the edges after the target. Example with edges of 60
         * and 40 and a threshold of 10: a fix 5 from vertex 0 gives 105, so that vertex is reached
         * and the target moves to vertex 1 with an offset of 65. The recursive call then measures
         * 55 from vertex 1, gives 105 - 65 + 55 = 95, and returns false.
         */
        public boolean advanceTo(Coordinate p1) {

            var geom = segment.geometry;
            int numPoints = 1;
            Point p0;

            if (geom instanceof LineString) {
                var lineString = (LineString) geom;
                numPoints = lineString.getNumPoints();
                p0 = lineString.getPointN(vertexIndex);
            } else {
                p0 = (Point) geom;
            }

            // Two slots, so Location.distanceBetween also fills results[1], which goes into azimuth.
            float[] results = new float[]{0, 0};
            measureDistance(p1, p0.getCoordinate(), results);
            // Swapping the old offset for the new one keeps the invariant without recomputing any
            // edge lengths.
            traveledDistance = traveledDistance - offsetInSegment + results[0];
            offsetInSegment = results[0];
            azimuth = results[1];
            matchedPosition = p1;

            if (offsetInSegment > segment.cumulativeLength) {
                // the current vertex is not reached yet
                return false;
            } else if (vertexIndex == numPoints - 1) {
                // the last vertex of the segment is reached
                return true;
            }

            // On reaching a vertex, the target steps to the next vertex and that edge is added to
            // the offset. A Point has one vertex, so it returns above and never reaches this cast.
            // Recursion depth is bounded by the vertex count.
            vertexIndex++;
            var p2 = ((LineString) segment.geometry).getPointN(vertexIndex);
            results = new float[]{0};
            measureDistance(p0.getCoordinate(), p2.getCoordinate(), results);
            offsetInSegment += results[0];
            segmentPoint = p2.getCoordinate();
            // recursively query
            return advanceTo(p1);
        }
    }

}
