/*
 * A Glide bitmap transformation that center-crops the source to a square, draws it as a filled
 * circle on a pooled or new ARGB_8888 bitmap, and strokes a colored ring just inside the circle's
 * edge. The border width is converted from dp to pixels once, in the constructor, and used both
 * for sizing and for the stroke.
 */
package com.eldatec.aars.worker;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class BorderedCircleTransformation extends BitmapTransformation {

    /**
     * The border width in pixels, derived from the dp argument and the system display density.
     */
    public float mBorderWidth;
    public Paint mBorderPaint;

    public BorderedCircleTransformation(int dpBorderWidth, int borderColor) {
        // Converts dp to pixels with the system density, not any particular window's density. For
        // example, 2 dp at density 3.0 gives 6 px.
        mBorderWidth = dpBorderWidth * Resources.getSystem().getDisplayMetrics().density;

        mBorderPaint = new Paint();
        mBorderPaint.setDither(true);
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setColor(borderColor);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderWidth);
    }

    private Bitmap circleCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // The square's side is the shorter source side minus half the border, truncated to int.
        // For a 100×80 source and a 6 px border, this gives 80 − 3 = 77. If half the border
        // reaches the short side, the size is 0 or less and createBitmap throws
        // IllegalArgumentException.
        int size = (int) (Math.min(source.getWidth(), source.getHeight()) - (mBorderWidth / 2));
        // Centers the crop. In the 100×80 example, x = (100 − 77) / 2 = 11 and y = (80 − 77) / 2 =
        // 1.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

        // Reuses a pooled bitmap of the same size and config when there is one, and otherwise
        // allocates a new one.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The shader paints the squared pixels wherever the circle is filled. CLAMP stretches edge
        // pixels if drawing ever goes past the bitmap.
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        if (mBorderPaint != null) {
            // Pulling the radius in by half the stroke keeps the centered stroke inside the
            // bitmap. With r = 38.5 and a 6 px border, the ring runs from 32.5 to 38.5.
            float borderRadius = r - mBorderWidth / 2;
            canvas.drawCircle(r, r, borderRadius, mBorderPaint);
        }
        return result;
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return circleCrop(pool, toTransform);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }
}
