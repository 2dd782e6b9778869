/*
 * Cache item for a line: a JTS line string with width, bitmap, color, and geodesic, closed and
 * dotted flags.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import org.locationtech.jts.geom.LineString;

public interface PolylineItem extends RecyclableItem {
    LineString getPosition();
    float getWidth();
    Bitmap getBitmap();
    int  getColor();
    boolean isGeodesic();
    boolean isClosed();
    boolean isDottedLine();
}
