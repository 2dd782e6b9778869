package com.eldatec.aars.gis;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.apps.lifecycle.TileRenderer;

public abstract class SymbolRenderer implements TileRenderer {
    public abstract void drawSymbol(Canvas canvas, Paint paint, int width, int height, int parseColor, int size);
    @Override
    public Bitmap renderBitmap(int width, int height) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(height);
        // The bitmap is square with side width + 2. For example, width 16 gives an 18x18 bitmap.
        int size = (int) (width + 2.0f);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // Clears every pixel to fully transparent.
        bitmap.eraseColor(0);
        drawSymbol(new Canvas(bitmap), paint, width, height, size, size);
        return bitmap;
    }
}
