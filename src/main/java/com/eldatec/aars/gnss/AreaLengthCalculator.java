/*
 * Accumulates a polygon's area and its path length, point by point, from longitude/latitude pairs
 * using Location.distanceBetween. The first point is the fixed apex of a triangle fan, and each
 * later point adds the signed triangle it spans with the previous point, while length sums the
 * distances between consecutive points. reset must run before measuring a new shape, since
 * pointCount selects the branch taken in measure.
 */
package com.eldatec.aars.gnss;

import android.location.Location;

import com.apps.lifecycle.Measurer;

public class AreaLengthCalculator implements Measurer {
    public double area = 0.0d;
    public double length = 0.0d;
    public double startLongitude = 0.0d;
    public double startLatitude = 0.0d;
    public double prevLongitude = 0.0d;
    public double prevLatitude = 0.0d;
    /**
     * Bearing from the start point to the previous point, in radians.
     */
    public double prevBearing = 0.0d;
    /**
     * Distance in metres from the start point to the latest point; getPerimeter adds it as the
     * closing edge.
     */
    public double lastSegment = 0.0d;
    public int pointCount = 0;

    @Override
    public double getArea() {
        return Math.abs(this.area);
    }

    @Override
    public double getLength() {
        return Math.abs(this.length);
    }

    @Override
    public double getPerimeter() {
        return Math.abs(this.length + this.lastSegment);
    }

    @Override
    public double measure(double longitude, double latitude) {
        int count = this.pointCount + 1;
        this.pointCount = count;
        if (count == 1) {
            this.startLongitude = longitude;
            this.startLatitude = latitude;
            this.area = 0.0d;
            this.length = 0.0d;
        } else {
            if (count == 2) {
                this.area = 0.0d;
                float[] results = new float[2];
                Location.distanceBetween(this.startLatitude, this.startLongitude, latitude, longitude, results);
                this.length = results[0];
                this.lastSegment = results[0];
                this.prevBearing = Math.toRadians(results[1]);
            } else {
                float[] results = new float[2];
                Location.distanceBetween(this.startLatitude, this.startLongitude, latitude, longitude, results);
                double radians = Math.toRadians(results[1]);
                // Example: a start point, then a point 100 m east (bearing 90°), then one 100 m
                // north of the start (bearing 0°) gives 0.5 * 100 * 100 * sin(-π/2) = -5000, so
                // getArea reports 5000 m²; length becomes 100 + about 141.4, and getPerimeter is
                // about 341.4.
                double previousArea = this.area;
                double previousSegment = this.lastSegment;
                double segment = results[0];
                Double.isNaN(segment);
                // triangle fan from the start point: 0.5 * a * b * sin(angle)
                this.area = previousArea + ((previousSegment * segment) * 0.5d * Math.sin(radians - this.prevBearing));
                this.lastSegment = results[0];
                this.prevBearing = radians;
                // Length uses the real step from the previous point, not the fan radii.
                Location.distanceBetween(latitude, longitude, this.prevLatitude, this.prevLongitude, results);
                double previousLength = this.length;
                double step = results[0];
                Double.isNaN(step);
                this.length = previousLength + step;
            }
            this.prevLongitude = longitude;
            this.prevLatitude = latitude;
        }
        return Math.abs(this.area);
    }

    @Override
    public void reset() {
        this.area = 0.0d;
        this.length = 0.0d;
        this.startLongitude = 0.0d;
        this.startLatitude = 0.0d;
        this.prevLongitude = 0.0d;
        this.prevLatitude = 0.0d;
        this.prevBearing = 0.0d;
        this.lastSegment = 0.0d;
        this.pointCount = 0;
    }
}
