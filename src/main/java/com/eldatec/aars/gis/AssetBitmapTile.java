/*
 * Turns one image file from the app's assets into a square bitmap in a single color. The first
 * renderBitmap call decodes the file at assetPath and caches it in bitmap. Every call then draws a
 * copy stretched to size by size through a SRC_IN filter, so the result keeps the image's alpha
 * shape while every visible pixel takes the given color.
 */
package com.eldatec.aars.gis;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.TileRenderer;

import java.io.IOException;
import java.io.InputStream;

public class AssetBitmapTile implements TileRenderer {
    public final String assetPath;
    public final ApiImplContext context;
    public Bitmap bitmap;

    public AssetBitmapTile(ApiImplContext context, String path) {
        this.context = context;
        assetPath = path;
    }

    public String getAssetPath() {
        return assetPath;
    }

    @Override
    public Bitmap renderBitmap(int size, int color) {
        if (bitmap == null) {
            try (InputStream in = context.getContext().getAssets().open(assetPath)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                // A failed open leaves bitmap null, so this call returns null and the next call
                // tries the file again.
                bitmap=null;
            }
        }
        if (bitmap == null) return null;
        Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = mutableBitmap.getWidth();
        int h = mutableBitmap.getHeight();
        // 设置缩放比例
        Matrix matrix = new Matrix();
        // Width and height scale separately, so aspect ratio is not kept: a 64x32 image at size
        // 128 scales by 2 and by 4.
        matrix.postScale(((float) size) / w, ((float) size) / h);
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);//抗锯齿
        paint.setDither(true);//防抖动
        paint.setFilterBitmap(true);//双线性过滤
        paint.setARGB(255, 0, 0, 0);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(mutableBitmap, matrix, paint);
        return result;
    }
}
