/*
 * Cache item for a map marker: a JTS point, a title, an icon bitmap and U and V anchor values.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import org.locationtech.jts.geom.Point;

public interface MarkerItem extends RecyclableItem {
    Point getPosition();
    String getTitle();
    Bitmap getIcon();
    float getAnchorU();
    float getAnchorV();

}
