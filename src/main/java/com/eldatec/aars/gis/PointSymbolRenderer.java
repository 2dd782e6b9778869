package com.eldatec.aars.gis;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws a single point at the centre of a width by height cell.
 */
public class PointSymbolRenderer extends SymbolRenderer
{
  @Override
  public void drawSymbol(Canvas canvas, Paint paint, int color, int unused0, int width, int height)
  {
    paint.setStrokeWidth(color);
    canvas.drawPoint(width / 2.0F, height / 2.0F, paint);
  }
}
