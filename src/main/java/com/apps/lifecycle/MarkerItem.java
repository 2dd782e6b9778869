package com.apps.lifecycle;

import android.graphics.Bitmap;

/**
 * Point marker with a title, an icon and U and V anchors.
 */
public interface MarkerItem extends RecyclableItem {
    PointGeometry getPosition();
    String getTitle();
    Bitmap getIcon();
    float getAnchorU();
    float getAnchorV();

}
