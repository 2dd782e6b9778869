package com.eldatec.aars.gis;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws a filled circle of diameter width, centred at (parseColor / 2, size / 2).
 */
public class CircleSymbolRenderer extends SymbolRenderer {
    @Override
    public void drawSymbol(Canvas canvas, Paint paint, int width, int height, int parseColor, int size) {
        paint.setStrokeWidth(1.0f);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(parseColor / 2.0f, size / 2.0f, width / 2.0f, paint);
    }
}
