/*
 * Draws an analog clock from four asset images, a face and three hands, each stretched into a
 * square twice the radius wide and rotated about the view's centre. While the view is attached,
 * updateHands reads the system clock plus a GPS-derived offset. It then sets the three angles,
 * invalidates the view and reposts itself to run at the next whole second. When fine location
 * permission is granted, each GPS fix refreshes timeOffset and triggers an immediate update.
 * Attaching loads the bitmaps and starts the ticking, and detaching stops GPS updates and recycles
 * the bitmaps.
 */
package com.apps.lifecycle;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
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
import java.util.Calendar;

public class ClockView extends View {
  public Bitmap faceBitmap = null;
  public Bitmap hourBitmap = null;
  public Bitmap minuteBitmap = null;
  public Bitmap secondBitmap = null;

  public PointF center = new PointF();
  public float radius = 0f;

  public TextPaint paint = new TextPaint();

  public Rect srcRect = new Rect();
  public Rect dstRect = new Rect();

  public float hourAngle = 0f;
  public float minuteAngle = 0f;
  public float secondAngle = 0f;

  // Difference between the GPS time and the system clock
  public long timeOffset = 0;
  public final LocationManager locationManager;
  /**
   * updateHands posts this again on each run, so every run schedules the next and the clock keeps
   * ticking once per second.
   */
  public Runnable tickRunnable = new Runnable() {
    @Override
    public void run() {
      updateHands();
    }
  };

  public final LocationListener locationListener = new LocationListener() {
    @Override
    public void onLocationChanged(final Location location) {
      // The offset is fix time minus device time: a fix stamped 1500 ms ahead of the system clock
      // gives timeOffset 1500, which is added to every later clock read.
      timeOffset = location.getTime() - System.currentTimeMillis();
      // The refresh is posted so that the redraw and the rescheduling run on the view's UI message
      // queue.
      post(new Runnable() {
        @Override
        public void run() {
          updateHands();
        }
      });
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
  };

  /**
   * Returns null when the asset can't be opened or decoded, and closes the stream whenever one was
   * opened, ignoring errors from close.
   */
  public static Bitmap loadBitmap(Context context, String assetName) {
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
    faceBitmap = loadBitmap(context, "clock0.png");
    hourBitmap = loadBitmap(context, "clock1.png");
    minuteBitmap = loadBitmap(context, "clock2.png");
    secondBitmap = loadBitmap(context, "clock3.png");
  }

  /**
   * Each bitmap is recycled once and its field set to null, so onDraw skips it and a second call
   * does nothing.
   */
  private void recycleBitmaps() {
    if (faceBitmap != null && !faceBitmap.isRecycled()) {
      faceBitmap.recycle();
      faceBitmap = null;
    }

    if (hourBitmap != null && !hourBitmap.isRecycled()) {
      hourBitmap.recycle();
      hourBitmap = null;
    }

    if (minuteBitmap != null && !minuteBitmap.isRecycled()) {
      minuteBitmap.recycle();
      minuteBitmap = null;
    }

    if (secondBitmap != null && !secondBitmap.isRecycled()) {
      secondBitmap.recycle();
      secondBitmap = null;
    }
  }

  private void updateHands() {
    // Any pending tick is cancelled first, so a call from the GPS listener doesn't start a second,
    // parallel tick chain.
    removeCallbacks(tickRunnable);

    long currentTimeMs = System.currentTimeMillis() + timeOffset;
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(currentTimeMs);
    // Calendar.HOUR runs 0..11 and minutes are not added, so the hour hand moves in 30-degree
    // whole-hour steps: 3 o'clock gives 3 * 60 / 2 = 90 degrees.
    hourAngle = calendar.get(Calendar.HOUR) * 60 / 2;
    // Minutes and seconds both use 6 degrees per unit, so 15 of either gives 90 degrees.
    minuteAngle = calendar.get(Calendar.MINUTE) * 6;
    secondAngle = calendar.get(Calendar.SECOND) * 6;
    invalidate();
    // Schedule the next tick at the start of the next second
    long delay = 1000 - currentTimeMs % 1000;
    // When the time ends in 250 ms the delay is 750 ms, and at an exact second it is a full 1000
    // ms.
    postDelayed(tickRunnable, delay);
  }

  public void updateLayout() {
    center.x = getWidth() / 2;
    center.y = getHeight() / 2;
    // The radius is the smaller half-dimension so that the square fits: a 400x600 view gives
    // centre (200, 300) and radius 200.
    radius = center.x < center.y ? center.x : center.y;
    paint.setColor(Color.WHITE);
  }

  public ClockView(Context context) {
    super(context);
    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
  }

  @Override
  public void onAttachedToWindow() {
    // The bitmaps are reloaded on every attach because detach recycles them.
    loadBitmaps();
    super.onAttachedToWindow();
    Context context = getContext();
    if (PermissionChecker.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
      // Fine permission enables GPS updates with no time or distance threshold. Without it,
      // only the current offset is used.
      locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
    }
    // Shows the current time at once and starts the tick chain, whether or not GPS was registered.
    updateHands();
  }

  @Override
  public void onDetachedFromWindow() {
    locationManager.removeUpdates(locationListener);
    super.onDetachedFromWindow();
    recycleBitmaps();
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Moving the origin to the centre makes every rotate call below turn about the clock's middle.
    canvas.translate(center.x, center.y);
    // The face and all hands are stretched into this same origin-centred square, and each hand is
    // then only rotated within it.
    dstRect.set((int) -radius, (int) -radius, (int) radius, (int) radius);
    if (faceBitmap != null) {
      srcRect.set(0, 0, faceBitmap.getWidth(), faceBitmap.getHeight());
      canvas.drawBitmap(faceBitmap, srcRect, dstRect, paint);
    }

    if (hourBitmap != null) {
      // save and restore limit each rotation to one hand so the angles don't add up, and the
      // drawing order puts the second hand on top.
      canvas.save();
      canvas.rotate(hourAngle);
      srcRect.set(0, 0, hourBitmap.getWidth(), hourBitmap.getHeight());
      canvas.drawBitmap(hourBitmap, srcRect, dstRect, paint);
      canvas.restore();
    }

    if (minuteBitmap != null) {
      canvas.save();
      canvas.rotate(minuteAngle);
      srcRect.set(0, 0, minuteBitmap.getWidth(), minuteBitmap.getHeight());
      canvas.drawBitmap(minuteBitmap, srcRect, dstRect, paint);
      canvas.restore();
    }

    if (secondBitmap != null) {
      canvas.save();
      canvas.rotate(secondAngle);
      srcRect.set(0, 0, secondBitmap.getWidth(), secondBitmap.getHeight());
      canvas.drawBitmap(secondBitmap, srcRect, dstRect, paint);
      canvas.restore();
    }
  }

  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Recomputes centre and radius for the new size, since onDraw positions everything from them.
    updateLayout();
  }
}
