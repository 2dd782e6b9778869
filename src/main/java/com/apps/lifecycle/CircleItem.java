/*
 * Cache item that describes a circle as a JTS polygon with stroke and fill styling.
 */
package com.apps.lifecycle;

import org.locationtech.jts.geom.Polygon;

public interface CircleItem extends RecyclableItem {
    Polygon getPosition();
    int getStrokeColor();
    int getFillColor();
    float getStrokeWidth();
}
