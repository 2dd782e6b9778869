/*
 * Draws a speedometer from a border image and a needle image rotated by speed, with the speed as
 * centred text below the middle. With fine location permission, each GPS fix that carries a speed
 * is converted from m/s to km/h and posted to setSpeed. setSpeed formats the text, sets the needle
 * angle, refits the text size through updateLayout and invalidates the view. Bitmaps load on
 * attach and are recycled on detach, when location updates also stop.
 */
package com.apps.lifecycle;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class SpeedometerView extends View {
  public Bitmap borderBitmap = null;
  public Bitmap needleBitmap = null;
  public LocationManager locationManager;

  public PointF center = new PointF();
  public float radius = 0f;

  public PointF textPosition = new PointF();

  public TextPaint paint = new TextPaint();

  public Rect srcRect = new Rect();
  public Rect dstRect = new Rect();

  public Rect textBounds = new Rect();

  public float needleAngle = 0f;

  public String speedText = "";

  public SpeedometerView(Context context) {
    super(context);
    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
  }

  /**
   * Returns null when the asset can't be opened or decoded, and closes any opened stream, ignoring
   * errors from close.
   */
  public Bitmap loadBitmap(Context context, String assetName) {
    Bitmap bitmap = null;
    InputStream fin = null;
    try {
      fin = context.getAssets().open(assetName);
      bitmap = BitmapFactory.decodeStream(fin);
    } catch (IOException e) {
    } finally {
      if (fin != null) {
        try {
          fin.close();
        } catch (IOException e) {
        }
      }
    }
    return bitmap;
  }

  private void loadBitmaps() {
    Context context = getContext();
    borderBitmap = loadBitmap(context, "speedborder.png");
    needleBitmap = loadBitmap(context, "speedneedle.png");
  }

  /**
   * Setting each field to null after recycling makes onDraw skip that image and makes a repeat
   * call do nothing.
   */
  private void recycleBitmaps() {
    if (borderBitmap != null && !borderBitmap.isRecycled()) {
      borderBitmap.recycle();
      borderBitmap = null;
    }

    if (needleBitmap != null && !needleBitmap.isRecycled()) {
      needleBitmap.recycle();
      needleBitmap = null;
    }
  }

  private void setSpeed(float speed) {
    // The sign is dropped, so the needle and text show magnitude only.
    speed = Math.abs(speed);
    DecimalFormat df;
    // Below 10 one decimal is shown, otherwise a zero-padded whole number: 7.25 gives "7.3" and
    // 56.4 gives "056", while 9.96 still takes this branch and prints "10.0".
    if (speed < 10) {
      df = new DecimalFormat("0.0");
    } else {
      df = new DecimalFormat("000");
    }

    df.setRoundingMode(RoundingMode.HALF_UP);
    speedText = df.format(speed);

    // Map 0..240 km/h onto 0..242 degrees, capped at 247 degrees
    needleAngle = speed / 240f * 242f;
    // For example, 120 km/h gives 121 degrees, and the cap is reached just under 245 km/h.
    if (needleAngle > 247f) {
      needleAngle = 247f;
    }
    // The text length can change, as from "9.9" to "010", so the fitting text size is recomputed
    // before the redraw.
    updateLayout();
    invalidate();
  }

  public void updateLayout() {
    center.x = getWidth() / 2;
    center.y = getHeight() / 2;
    radius = center.x < center.y ? center.x : center.y;
    paint.setColor(Color.WHITE);
    // The text must fit within 80% of the radius in width and 50% of it in line height.
    float targetTextSize = radius * 0.8f;
    float targetTextLines = radius * 0.5f;
    int currentTextSize = 64;
    float textSize = 0;
    int textLines = 0;
    // Shrink the text until it fits the available width and height
    do {
      paint.setTextSize(currentTextSize);
      textSize = paint.measureText(speedText);
      Paint.FontMetrics fontMetrics = paint.getFontMetrics();
      // Line height runs from the font's top to its bottom, plus 1 and truncated.
      textLines = (int) (-fontMetrics.top + fontMetrics.bottom + 1.0f);
      currentTextSize--;
    } while (currentTextSize > 0 && (textSize > targetTextSize || textLines > targetTextLines));
    paint.setTextAlign(Paint.Align.CENTER);
    paint.getTextBounds(speedText, 0, speedText.length(), textBounds);
    int boundsLine = (int) (textBounds.bottom - textBounds.top + 1.0f);
    // The taller of the font line height and speedText's actual glyph bounds is used.
    if (textLines < boundsLine) {
      textLines = boundsLine;
    }
    textPosition.x = 0;
    // The baseline sits at 90% of the radius minus half the line height: radius 200 and a 40 px
    // line give y = 160, and Align.CENTER centres the text on x 0.
    textPosition.y = radius * 0.9f - textLines / 2.0f;
  }

  @Override
  public void onAttachedToWindow() {
    loadBitmaps();
    super.onAttachedToWindow();
    Context context = getContext().getApplicationContext();
    if (PermissionChecker.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
      // Nothing sets the speed until a fix with a speed arrives, so until then the needle rests at
      // 0 degrees and the text is empty.
      locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
    }
  }

  public final LocationListener locationListener = new LocationListener() {
    @Override
    public void onLocationChanged(Location location) {
      // Fixes without a speed are ignored, leaving the last reading on screen.
      if (location.hasSpeed()) {
        final float speedMs = location.getSpeed();
        // Converts m/s to km/h: 10 m/s gives 36 km/h.
        final float speed = speedMs * 3600 / 1000;
        // setSpeed changes the layout and invalidates, so it is posted to the view's UI queue.
        post(new Runnable() {
          @Override
          public void run() {
            setSpeed(speed);
          }
        });

      }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
  };

  @Override
  public void onDetachedFromWindow() {
    locationManager.removeUpdates(locationListener);
    super.onDetachedFromWindow();
    recycleBitmaps();
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.translate(center.x, center.y);
    if (borderBitmap != null) {
      dstRect.set((int) -radius, (int) -radius, (int) radius, (int) radius);
      srcRect.set(0, 0, borderBitmap.getWidth(), borderBitmap.getHeight());
      canvas.drawBitmap(borderBitmap, srcRect, dstRect, paint);
    }

    if (needleBitmap != null) {
      canvas.save();
      canvas.rotate(needleAngle);
      dstRect.set((int) -radius, (int) -radius, (int) radius, (int) radius);
      srcRect.set(0, 0, needleBitmap.getWidth(), needleBitmap.getHeight());
      canvas.drawBitmap(needleBitmap, srcRect, dstRect, paint);
      canvas.restore();
    }

    // Text below 6 px, such as the size-1 fallback when nothing fits, is not drawn.
    if (paint.getTextSize() >= 6) {
      canvas.drawText(speedText, textPosition.x, textPosition.y, paint);
    }
  }

  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Refits the text and recentres the dial for the new size.
    updateLayout();
  }
}
