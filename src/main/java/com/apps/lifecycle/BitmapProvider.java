/*
 * Supplies a Bitmap; MapController.createWatermark returns one of these.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;

public interface BitmapProvider {
     Bitmap getBitmap();
}
