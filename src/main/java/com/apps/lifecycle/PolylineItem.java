package com.apps.lifecycle;

import android.graphics.Bitmap;

/**
 * Line item; the flags select geodesic, closed and dotted drawing.
 */
public interface PolylineItem extends RecyclableItem {
    LineGeometry getPosition();
    float getWidth();
    Bitmap getBitmap();
    int  getColor();
    boolean isGeodesic();
    boolean isClosed();
    boolean isDottedLine();
}
