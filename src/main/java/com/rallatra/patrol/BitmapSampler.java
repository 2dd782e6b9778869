package com.rallatra.patrol;

import android.graphics.BitmapFactory;

/**
 * A bitmap sampling strategy.
 */
public class BitmapSampler {
    public static int maxWidth = 240;
    public static int maxHeight = 480;

    /**
     * Reads the bounds of the image file and returns the power-of-two sample size
     * that brings its width and height below the maximum width and height.
     */
    public static int calculateSampleSize(String path) {

        // Only the bounds are decoded, so no pixel memory is allocated.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;

        // The comparison uses >=, so the result is strictly below both limits. For example,
        // 1000x600 gives 8 (125x75).
        while (width / inSampleSize >= maxWidth
                || height / inSampleSize >= maxHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
