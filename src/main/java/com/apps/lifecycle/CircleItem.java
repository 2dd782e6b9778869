package com.apps.lifecycle;

/**
 * Circle given as polygon geometry, with stroke and fill styling.
 */
public interface CircleItem extends RecyclableItem {
    PolygonGeometry getPosition();
    int getStrokeColor();
    int getFillColor();
    float getStrokeWidth();
}
