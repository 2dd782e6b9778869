package com.eldatec.aars.gis;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws a filled circle of diameter symbolSize, centred at (bitmapWidth / 2, bitmapHeight / 2).
 */
public class CircleSymbolRenderer extends SymbolRenderer {
    @Override
    public void drawSymbol(Canvas canvas, Paint paint, int symbolSize, int color, int bitmapWidth, int bitmapHeight) {
        paint.setStrokeWidth(1.0f);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(bitmapWidth / 2.0f, bitmapHeight / 2.0f, symbolSize / 2.0f, paint);
    }
}
