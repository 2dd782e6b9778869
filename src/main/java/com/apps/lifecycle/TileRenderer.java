package com.apps.lifecycle;

import android.graphics.Bitmap;

/**
 * Returns a bitmap of the symbol at the requested size in pixels, in the given colour.
 */
public interface TileRenderer {
    Bitmap renderBitmap(int size, int color);
}
