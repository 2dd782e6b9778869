package com.eldatec.aars.gis;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws a single point at the centre of a bitmapWidth by bitmapHeight cell.
 */
public class PointSymbolRenderer extends SymbolRenderer
{
  @Override
  public void drawSymbol(Canvas canvas, Paint paint, int symbolSize, int color, int bitmapWidth, int bitmapHeight)
  {
    paint.setStrokeWidth(symbolSize);
    canvas.drawPoint(bitmapWidth / 2.0F, bitmapHeight / 2.0F, paint);
  }
}
