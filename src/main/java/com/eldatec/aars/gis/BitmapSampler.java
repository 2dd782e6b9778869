/*
 * Picks a power-of-two sample size that shrinks an image file below 240 by 480 pixels, decoding
 * only its bounds.
 */
package com.eldatec.aars.gis;

import android.graphics.BitmapFactory;

public class BitmapSampler {
    private static final int MAX_WIDTH = 240;
    private static final int MAX_HEIGHT = 480;

    public static int calculateInSampleSize(String bitmapPath) {
        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        bmpFactoryOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(bitmapPath, bmpFactoryOptions);
        int inSampleSize = 1;
        // Doubles until both scaled sides are under the limits: 1000x2000 gives 8, because at 4
        // the sides 250 and 500 still fail.
        while ((bmpFactoryOptions.outWidth / inSampleSize) >= MAX_WIDTH || bmpFactoryOptions.outHeight / inSampleSize >= MAX_HEIGHT) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
