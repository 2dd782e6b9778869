package com.apps.lifecycle;

import android.graphics.Bitmap;

/**
 * Returns a bitmap of the requested width and height in pixels.
 */
public interface TileRenderer {
    Bitmap renderBitmap(int width, int height);
}
