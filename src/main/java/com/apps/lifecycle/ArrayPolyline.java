/*
 * Collects up to a fixed number of coordinates in a preallocated array and turns the filled part
 * into a JTS LineString on request. Points are appended with addPoint and can be read or replaced
 * by index. Every access is synchronized on the instance, so the array and count stay consistent
 * across threads. The line is rebuilt from the array each time, so the inherited setPosition is
 * refused.
 */
package com.apps.lifecycle;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.simplify.DouglasPeuckerSimplifier;

public abstract class ArrayPolyline extends PolylineOverlay {
    /**
     * Backing storage, sized once by the constructor; slots outside the filled window hold no
     * points.
     */
    public final Coordinate[] points;
    public final boolean forwardOrder;
    /**
     * Number of filled slots, from 0 up to points.length.
     */
    public int count;
    public final GeometryFactory factory;
    public final double simplifyTolerance;
    /**
     * Point count at the time getPosition last built a line.
     */
    public int lastSize;

    public ArrayPolyline(GeometryFactory factory, int capacity, boolean forwardOrder, Projection2 projection, long id) {
        super(projection, id);
        this.factory = factory;
        this.points = new Coordinate[capacity];
        this.forwardOrder = true;
        this.simplifyTolerance = 0.0;
        this.count = 0;
        this.lastSize = 0;
    }

    /**
     * Returns false and drops the point once the array is full; with capacity 3 the fourth call is
     * rejected.
     */
    public synchronized boolean addPoint(Coordinate p) {
        if (count >= points.length) {
            return false;
        }
        if (forwardOrder) {
            points[count] = p;
        } else {
            // Outside forward order the array fills from its end backwards: with capacity 5 the
            // first point goes to slot 4 and the second to slot 3.
            points[points.length - count - 1] = p;
        }
        count++;
        return true;
    }

    public synchronized Coordinate getPoint(int index) {
        // In reverse order, index 0 maps to slot points.length - count, which holds the most
        // recently added point; with capacity 5 and count 2 that is slot 3.
        if (index >= count) throw new IndexOutOfBoundsException();
        if (forwardOrder) return points[index];
        else return points[points.length - count + index];
    }

    public synchronized int size() {
        return count;
    }

    @Override
    public synchronized LineString getPosition() {
        // A LineString needs at least two points, so fewer give null instead of an exception from
        // the factory.
        if (count < 2) return null;
        lastSize = count;
        Coordinate[] src = new Coordinate[count];
        // Copies only the filled window into a new array, so the line does not share the backing
        // array.
        if (forwardOrder) System.arraycopy(points, 0, src, 0, count);
        else System.arraycopy(points, points.length - count, src, 0, count);
        LineString line = factory.createLineString(src);
        if (simplifyTolerance > 0) {
            Geometry simplified = DouglasPeuckerSimplifier.simplify(line, 0.00005);
            if (simplified instanceof LineString) return (LineString) simplified;
        }
        return line;
    }

    public synchronized void setPoint(int index, Coordinate p) {
        if (index >= count) throw new IndexOutOfBoundsException();
        if (forwardOrder) points[index] = p;
        else points[points.length - count + index] = p;
    }

    @Override
    public void setPosition(LineString position) {
        throw new UnsupportedOperationException();
    }
}
