/*
 * Base for symbols drawn into a bitmap. renderBitmap prepares an anti-aliased paint in the
 * requested colour and a transparent square ARGB_8888 bitmap. It then lets the subclass's
 * drawSymbol paint onto it, passing the bitmap's side as both width and height.
 */
package com.eldatec.aars.gis;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.apps.lifecycle.TileRenderer;

public abstract class SymbolRenderer implements TileRenderer {
    public abstract void drawSymbol(Canvas canvas, Paint paint, int symbolSize, int color, int bitmapWidth, int bitmapHeight);
    @Override
    public Bitmap renderBitmap(int symbolSize, int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        // The bitmap is square with side symbolSize + 2. For example, size 16 gives an 18x18 bitmap.
        int size = (int) (symbolSize + 2.0f);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // Colour 0 clears every pixel to fully transparent, so only the drawn symbol is visible.
        bitmap.eraseColor(0);
        drawSymbol(new Canvas(bitmap), paint, symbolSize, color, size, size);
        return bitmap;
    }
}
