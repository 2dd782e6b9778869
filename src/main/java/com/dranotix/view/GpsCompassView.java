/*
 * A circular compass view drawn on a canvas: a labeled dial with tick marks, a needle, a GPS
 * bearing marker, an optional dot and a tilt mark. The dial is rotated by the sensor azimuth when
 * one is known, otherwise by the last GPS bearing adjusted for screen rotation. onAttachedToWindow
 * loads the bitmaps and registers the orientation helper, the GPS listener (only with
 * fine-location permission) and the TrackingController status listener; onDetachedFromWindow
 * unregisters them and recycles the bitmaps, so the bitmap fields are populated only while the
 * view is attached. Every callback posts its work to the view, where it updates the shared fields
 * and calls invalidate.
 */
package com.dranotix.view;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.eldatec.aars.gnss.OrientationSensorHelper;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextHolder;
import com.apps.lifecycle.PermissionChecker;
import com.apps.lifecycle.TrackingController;

import java.io.IOException;
import java.io.InputStream;

/**
 * Displays a compass on the screen. A small compass only shows the cardinal
 * labels (N, E, S, W); a larger one shows bearing labels every 30 degrees
 * (N, 30, 60, E, 120, ...).
 */
public class GpsCompassView extends View {
    /**
     * Listed clockwise from north; drawCompassDial spaces the labels 360/length degrees apart,
     * which is 30 degrees for these twelve and 90 degrees for the four cardinal labels.
     */
    public static String[] degreeLabels = {"N", "30", "60", "E", "120", "150", "S", "210", "240", "W", "300", "330"};
    public static String[] cardinalLabels = {"N", "E", "S", "W"};
    /**
     * Alpha 128 makes the bezel fill half transparent.
     */
    public static int roseColor = Color.argb(128, 218, 169, 236);
    public String[] labels = cardinalLabels;// Either degreeLabels or
    // cardinalLabels
    public float bearing = Float.NaN;
    public Bitmap bearing0Bitmap = null;
    public Bitmap bearing1Bitmap = null;
    /**
     * Set from bearing0Bitmap in the constructor, which is still null at that point because
     * bitmaps load only on attach; the marker appears once setBearing assigns one of the loaded
     * bitmaps.
     */
    public Bitmap bearingBitmap;
    public final LocationManager locationManager;
    public LocationListener locationListener = null;
    public Bitmap borderBitmap = null;
    public Bitmap needleBitmap = null;
    public Bitmap dotBitmap = null;
    public boolean dotVisible = false;
    public Paint paint = new Paint();
    public Rect srcRect = new Rect();
    public Rect destRect = new Rect();
    /**
     * Screen rotation in degrees (0, 90, 180 or 270); refreshed by updateRotation.
     */
    public int rotationDegrees = 0;
    public int labelColor = Color.BLACK;
    /**
     * Degrees, converted from the sensor's radians; pitch and roll below are kept in radians.
     */
    public float azimuth = Float.NaN;
    public float pitch = Float.NaN;
    public float roll = Float.NaN;
    public final SensorManager sensorManager;
    public OrientationSensorHelper orientationListener = null;
    /**
     * Degrees; NaN makes drawDot place the dot at the dial's center.
     */
    public float dotBearing = Float.NaN;
    public final TrackingController bearingSource;
    /**
     * One listener instance is used for both add and remove, so the removal in
     * onDetachedFromWindow matches the registration.
     */
    public final TrackingController.StatusListener bearingCallback = mode -> onDisplayModeChanged(mode);

    /**
     * Looks for an ApiImplContextHolder on the context itself, then on the application context.
     * Returns null when neither is one, when the holder has no api context, or when getApi throws
     * (the trace is printed). Callers must allow for null.
     */
    public  <T> T getApiService(Class<T> aClass) {
        Context ctx = getContext();
        if(ctx==null){
            return null;
        }
        ApiImplContextHolder holder = null;
        if (ctx instanceof ApiImplContextHolder) {
            holder = (ApiImplContextHolder) ctx;
        } else {
            Context appCtx = ctx.getApplicationContext();
            if (appCtx instanceof ApiImplContextHolder) {
                holder = (ApiImplContextHolder) appCtx;
            }
        }
        if (holder != null) {
            ApiImplContext apiContext = holder.getApiImplContext();
            if (apiContext != null) {
                try {
                    return apiContext.getApi(aClass);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
    /**
     * Constructs a new compass view given the context to use
     *
     * @param context The application context
     */
    public GpsCompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // May be null; attach and detach check for that, and applyDisplayMode is reached only
        // through the listener, which is registered only when this is non-null.
        this.bearingSource = getApiService(TrackingController.class);
        bearingBitmap = bearing0Bitmap;

        // The last known GPS bearing is read only when both location permissions are granted, so
        // that the first frame can already show a bearing.
        if ((PermissionChecker.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                (PermissionChecker.checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            // 获得上次位置
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                if (location.hasBearing()) {
                    bearing = location.getBearing();
                }
            }
        }


        // At construction the width and height are still 0, so this chooses the cardinal labels;
        // onSizeChanged recomputes the choice once the real size is known.
        updateLabels();
        updateRotation();
    }

    /**
     * Example with dimension 62: AT_MOST 300 gives 62, AT_MOST 40 gives 40, EXACTLY 300 gives 300,
     * UNSPECIFIED gives 62.
     */
    private int measureDimension(int dimension, int max, int spec) {
        int mode = MeasureSpec.getMode(spec);
        int size = MeasureSpec.getSize(spec);

        switch (mode) {
            default:
                return dimension;
            case MeasureSpec.UNSPECIFIED:
                return Math.min(dimension, max);
            case MeasureSpec.AT_MOST:
                return Math.min(Math.min(dimension, size), max);
            case MeasureSpec.EXACTLY:
                return size;
        }
    }

    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The default size scales with horizontal dpi: 320 xdpi gives (int) 62.99 = 62 px, used
        // for both width and height.
        final int defaultSize = (int) (displayMetrics.xdpi * 0.19685039f);
        setMeasuredDimension(measureDimension(defaultSize, Integer.MAX_VALUE, widthMeasureSpec),
                measureDimension(defaultSize, Integer.MAX_VALUE, heightMeasureSpec));
    }

    /**
     * Chooses the correct labels to use for the compass depending on whether it
     * is being used as a "small" compass or not
     */
    private void updateLabels() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = getWidth();
        int height = getHeight();
        int size = width < height ? width : height;
        // With 320 xdpi the threshold is about 378 px: a 300 px view gets the cardinal labels, a
        // 400 px view gets the degree labels.
        if (size < displayMetrics.xdpi * 1.1811024f) {
            labels = cardinalLabels;
        } else {
            labels = degreeLabels;
        }
    }

    /**
     * Returns a bitmap of the given name in the assets directory, or null if
     * not found. The name should include the .png extension.
     *
     * @param context The Context to use, such as getContext()
     * @param name    The filename of the bitmap, such as "compassborder.png"
     * @return The corresponding Bitmap, or null if not found
     */
    public Bitmap loadBitmap(Context context, String name) {
        // Returns null when the asset cannot be opened or decoded. The stream is closed in
        // finally, and any error while closing is ignored.
        Bitmap bitmap = null;
        InputStream stream = null;

        try {
            AssetManager assetManager = context.getAssets();
            stream = assetManager.open(name);
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }

        return bitmap;
    }

    /**
     * Updates this compass view to account for the current rotation of the
     * screen, so that the compass points in the correct direction no matter
     * which angle the user is holding the device
     */
    public void updateRotation() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int rotation = display.getRotation();
        // Any value other than the four rotations leaves rotationDegrees as it was. This runs from
        // the constructor, from onConfigurationChanged and on every onDraw.
        switch (rotation) {
            case Surface.ROTATION_0:
                rotationDegrees = 0;
                break;
            case Surface.ROTATION_90:
                rotationDegrees = 90;
                break;
            case Surface.ROTATION_180:
                rotationDegrees = 180;
                break;
            case Surface.ROTATION_270:
                rotationDegrees = 270;
                break;
        }
    }

    @Override
    public void onAttachedToWindow() {
        // The bitmaps are reloaded on every attach because detaching recycles them and sets the
        // fields to null.
        loadBitmaps();
        super.onAttachedToWindow();
        Context context = getContext();
        final GpsCompassView view = this;
        orientationListener = new OrientationSensorHelper() {
            @Override
            public void onOrientationChanged(final float[] values) {
                // Posting moves the field writes and invalidate onto the view's UI thread,
                // whichever thread delivered the sensor event.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        updateOrientation(view, values);
                    }
                });
            }
        };

        orientationListener.register(sensorManager);
        if (PermissionChecker.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(final Location location) {
                    // NaN marks a fix without a bearing; setBearing then switches to the bearing0
                    // marker and keeps the previous bearing.
                    float bearingValue;
                    if (location.hasBearing()) {
                        bearingValue = location.getBearing();
                    } else {
                        bearingValue = Float.NaN;
                    }
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            updateAzimuth(view, bearingValue);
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

            // A minimum time and distance of 0 request every GPS fix.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
                    locationListener);
        } else {
            PermissionChecker.checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (bearingSource != null) {
            bearingSource.addStatusListener(bearingCallback);
        }
    }

    public static void updateAzimuth(GpsCompassView view, float bearingValue) {
        view.applyAzimuth(bearingValue);
    }

    private void applyAzimuth(float bearingValue) {
        setBearing(bearingValue);
    }

    public static void updateOrientation(GpsCompassView view, float[] values) {
        view.applyOrientation(values);
    }

    private void applyOrientation(float[] values) {
        setOrientation(values);
    }

    /**
     * Update config when orientation changes
     *
     * @param newConfig The new orientation data
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateRotation();
    }

    @Override
    public void onDetachedFromWindow() {
        // Undoes everything attach registered; each listener field is set to null so that a
        // repeated detach skips it. The bitmaps are recycled last, after super.
        if (bearingSource != null) {
            bearingSource.removeStatusListener(bearingCallback);
        }
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
            locationListener = null;
        }
        if (orientationListener != null) {
            orientationListener.unregister(sensorManager);
            orientationListener = null;
        }

        super.onDetachedFromWindow();

        recycleBitmaps();
    }

    private void onDisplayModeChanged(final int mode) {
        // The status callback's thread is not fixed, so the mode is applied on the UI thread
        // through post.
        post(new Runnable() {
            @Override
            public void run() {
                handleDisplayMode(mode);
            }
        });
    }

    private void handleDisplayMode(int mode) {
        applyDisplayMode(mode);
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        updateRotation();

        int w = this.getWidth();
        int h = this.getHeight();
        // The radius is half the smaller side: a 200×300 view gives radius 100.
        int halfWidth = w / 2;
        int halfHeight = h / 2;
        int radius = halfWidth < halfHeight ? halfWidth : halfHeight;

        // Move the origin to the center of the view
        canvas.translate(halfWidth, halfHeight);
        // After moving the origin to the center, the whole drawing is turned against the screen
        // rotation.
        canvas.rotate(-rotationDegrees);
        drawCompassDial(canvas, radius, labels);
        if (dotVisible && (dotBitmap != null)) {
            drawDot(canvas, radius);
        }
        // The tilt mark is drawn only once the orientation sensor has reported at least once.
        if (!Float.isNaN(azimuth)) {
            drawCenterMark(canvas, radius);
        }
    }

    /**
     * Draws the center mark indicating the orientation orthogonal the the
     * screen surface
     *
     * @param canvas The canvas to draw it onto
     * @param radius The radius to draw the arc with
     */
    private void drawCenterMark(Canvas canvas, int radius) {
        // Draw center mark
        canvas.save();
        // Sizes scale with radius/144, so at radius 144 the mark is 32 px text. The text alignment
        // stays CENTER from drawCompassDial, which always runs earlier in onDraw on the same
        // shared paint.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GREEN);
        paint.setTextSize(32.0f * (float) radius / 144.0f);
        paint.setStrokeWidth(2);
        String cr = "⊙";
        paint.getTextBounds(cr, 0, cr.length(), destRect);
        float h0 = 0.445f;
        float textHeight = destRect.bottom - destRect.top;
        // Shifting the baseline down by 0.445 of the glyph height places the glyph roughly
        // centered on the offset point.
        float celneterY = textHeight * h0;
        double distance = (float) radius * 0.8f;
        // Offsets reach at most 0.8 of the radius: with radius 100 and pitch 0.5 rad, cy =
        // sin(0.5) × 80 ≈ 38.4 px downward.
        float cx = (float) (Math.sin(-roll) * distance);
        float cy = (float) (Math.sin(pitch) * distance);
        canvas.translate(cx, cy);
        // 360 × 4 / 10 is a fixed 144-degree turn of the glyph.
        canvas.rotate(360.0f * 4 / 10);
        canvas.drawText(cr, 0, celneterY, paint);
        canvas.restore();
    }

    /**
     * Draws the compass "dial" on the wheel with labels
     *
     * @param canvas The canvas to draw it onto
     * @param radius The radius to draw the arc with
     * @param labels The labels to apply
     */
    private void drawCompassDial(Canvas canvas, int radius, String[] labels) {
        canvas.save();

        // Draw compass rose border
        int len = radius;
        if (borderBitmap != null) {
            destRect.set(-len, -len, len, len);

            srcRect.set(0, 0, borderBitmap.getWidth(), borderBitmap.getHeight());
            canvas.drawBitmap(borderBitmap, srcRect, destRect, paint);
        }

        // Rotate to match compass
        float rotation;
        // The sensor azimuth takes precedence and is used without the screen-rotation term; the
        // GPS bearing path adds -rotationDegrees again. Example: bearing 90 with rotationDegrees
        // 90 turns the dial by -180.
        if (!Float.isNaN(azimuth)) {
            rotation = -azimuth;
        } else if (!Float.isNaN(bearing)) {
            rotation = -bearing - rotationDegrees;
        } else {
            rotation = -rotationDegrees;
        }
        canvas.rotate(rotation);

        // Negative because it is measured upward from the center. With radius 100 the bezel has
        // radius 86, label baselines sit at y = -73, major ticks run from -100 to -86 and the
        // minor ticks below run from -92 to -86.
        float textHeight = -(float) len * 0.86f;
        paint.setTextAlign(Paint.Align.CENTER);

        // Draw main colored circle bezel
        paint.setColor(roseColor);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(0, 0, -textHeight, paint);

        // Bearing dependencies (it is assumed that the labels are declared
        // clock
        // wise starting from north)

        int idx;
        float textSize = -(float) len * 0.73f;

        // Draw compass rose
        float scale;

        // Compass text label
        float tw = 1.5f * (float) radius / 144.0f;
        paint.setColor(labelColor);
        paint.setTextSize(16.0f * (float) radius / 144.0f);
        canvas.save();
        // Each pass draws a tick and a label at the top, then turns the canvas one label step; the
        // surrounding save/restore undoes the full turn.
        for (idx = 0; idx < labels.length; idx++) {
            paint.setStrokeWidth(2);

            // Marker lines
            canvas.drawLine(0, -len, 0, textHeight, paint);

            paint.setStrokeWidth(tw);
            canvas.drawText(labels[idx], 0, textSize, paint);
            canvas.rotate(360.0f / labels.length);
        }
        canvas.restore();

        float dashSize = -(float) len * 0.92f;

        // Draw small marker lines
        canvas.save();
        paint.setStrokeWidth(1);
        // 36 minor ticks, one every 10 degrees.
        for (idx = 0; idx < 360; idx += 10) {
            canvas.drawLine(0, dashSize, 0, textHeight, paint);
            canvas.rotate(10);
        }
        canvas.restore();

        // Draw rim around circular rose
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);

        canvas.drawCircle(0, 0, -textHeight, paint);

        // Draw compass needle
        if (needleBitmap != null) {
            canvas.save();
            canvas.rotate(180);

            int width = needleBitmap.getWidth();
            int height = needleBitmap.getHeight();
            // Scaled so the drawn height (destRect spans ±height) is 1.5 times the radius. A
            // 40×200 bitmap at radius 100 gives a scale of 0.375, width 15 and height 75, so a
            // 30×150 destination.
            scale = (float) len * 0.75f / (float) height;
            width = Math.round((float) width * scale);
            height = Math.round((float) height * scale);

            destRect.set(-width, -height, width, height);
            srcRect.set(0, 0, needleBitmap.getWidth(), needleBitmap.getHeight());

            canvas.drawBitmap(needleBitmap, srcRect, destRect, paint);

            canvas.restore();
        }

        // Draw cursor bearing line needle
        if ((bearingBitmap != null) && !Float.isNaN(bearing)) {
            canvas.save();
            // The marker turns by the bearing relative to the already rotated dial; the extra 180
            // flips the bitmap. Its drawn height is 0.6 times the radius.
            canvas.rotate(bearing + 180);
            int width = bearingBitmap.getWidth();
            int height = bearingBitmap.getHeight();
            scale = (float) len * 0.30f / (float) height;
            width = Math.round((float) width * scale);
            height = Math.round((float) height * scale);

            destRect.set(-width, -height, width, height);
            srcRect.set(0, 0, bearingBitmap.getWidth(), bearingBitmap.getHeight());

            canvas.drawBitmap(bearingBitmap, srcRect, destRect, paint);
            canvas.restore();
        }

        // Draw center indicator
        float cs = (float) len * 0.05f;
        // The style is still STROKE from the rim, so this draws an outlined circle of radius 0.05
        // × len with a point at its center.
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(2.5f);
        canvas.drawCircle(0, 0, cs, paint);
        paint.setStrokeWidth(3.5f);
        canvas.drawPoint(0, 0, paint);
        canvas.restore();
    }

    private void drawDot(Canvas canvas, int radius) {
        canvas.save();
        // The dial rotation was restored, so the dot is turned only by dotBearing minus the
        // azimuth and then moved out to 0.864 of the radius; a NaN bearing leaves it at the
        // center. The caller ensures dotBitmap is non-null.
        if (!Float.isNaN(dotBearing)) {
            float bearing = dotBearing;
            if (!Float.isNaN(azimuth)) {
                bearing -= azimuth;
            }
            canvas.rotate(bearing);
            float textHeight = -(float) radius * 0.864f;
            canvas.translate(0, textHeight);
        }

        // The dot is drawn 0.1 × radius square: 10 px at radius 100.
        int len = Math.round((float) (radius) * 0.05f);
        destRect.set(-len, -len, len, len);
        srcRect.set(0, 0, dotBitmap.getWidth(), dotBitmap.getHeight());

        canvas.drawBitmap(dotBitmap, srcRect, destRect, paint);
        canvas.restore();
    }

    private void setBearing(float bearingValue) {
        // A NaN value only switches the marker bitmap and keeps the previous bearing.
        if (Float.isNaN(bearingValue)) {
            bearingBitmap = bearing0Bitmap;
        } else {
            bearingBitmap = bearing1Bitmap;
            this.bearing = bearingValue;
        }
        this.invalidate();
    }

    /**
     * Set whether the small "dot" is visible for a bearing, and if so, for what
     * bearing
     *
     * @param visible True if the dot should be visible, false otherwise
     * @param degrees If {@code visible} is true, then this is the bearing the dot should
     *                point to
     */
    private void setDotVisible(boolean visible, float degrees) {
        dotVisible = visible;
        dotBearing = degrees;
        invalidate();
    }

    /**
     * Update azimuth and pitch angles
     *
     * @param values New azimuth data
     */
    private void setOrientation(float[] values) {
        // The first value is converted from radians, so π/2 gives an azimuth of 90; pitch and roll
        // stay in radians, which suits Math.sin in drawCenterMark.
        azimuth = (float) Math.toDegrees(values[0]);
        pitch = values[1];
        roll = values[2];
        invalidate();
    }

    /**
     * Loads the various bitmaps from the asset directory
     */
    private void loadBitmaps() {
        Context context = getContext();
        borderBitmap = loadBitmap(context, "compassborder.png");
        needleBitmap = loadBitmap(context, "compassneedle.png");
        bearing0Bitmap = loadBitmap(context, "bearing0.png");
        bearing1Bitmap = loadBitmap(context, "bearing1.png");
        // Decoded from a platform drawable resource rather than from assets, so it does not go
        // through loadBitmap.
        dotBitmap = BitmapFactory.decodeResource(getResources(), android.R.drawable.presence_online);
    }

    /**
     * Cleans up the bitmap data and releases them
     */
    private void recycleBitmaps() {
        // Fields are nulled after recycling so onDraw skips them until the next load, or, for
        // bearingBitmap, until the next location fix.
        bearingBitmap = null;
        // bearingBitmap is cleared first because it refers to bearing0Bitmap or bearing1Bitmap,
        // which are recycled below.
        if (borderBitmap != null && !borderBitmap.isRecycled()) {
            borderBitmap.recycle();
            borderBitmap = null;
        }
        if (needleBitmap != null && !needleBitmap.isRecycled()) {
            needleBitmap.recycle();
            needleBitmap = null;
        }
        if (bearing0Bitmap != null && !bearing0Bitmap.isRecycled()) {
            bearing0Bitmap.recycle();
            bearing0Bitmap = null;
        }
        if (bearing1Bitmap != null && !bearing1Bitmap.isRecycled()) {
            bearing1Bitmap.recycle();
            bearing1Bitmap = null;
        }
        if (dotBitmap != null && !dotBitmap.isRecycled()) {
            dotBitmap.recycle();
            dotBitmap = null;
        }
    }

    @Override
    public void onSizeChanged(int width, int height, int oldwidth, int oldheight) {
        super.onSizeChanged(width, height, oldwidth, oldheight);
        // Labels depend on the view's size, so they are chosen again after every size change.
        updateLabels();
    }

    private void applyDisplayMode(int mode) {
        // Holding the lock keeps the status check and the heading reads under a single lock on
        // bearingSource.
        synchronized (bearingSource) {
            // Nothing changes unless the status is 2.
            if (bearingSource.getStatus() != 2) {
                return;
            }
            // Modes 1, 4 and 16 show the dot at the heading, converted from radians to degrees;
            // mode 2 shows it at the center; mode 5 hides it; any other mode leaves the dot
            // unchanged.
            switch (mode) {
                case 1: {
                    double bearing = bearingSource.getHeading();
                    setDotVisible(true, (float) Math.toDegrees(bearing));
                }
                break;
                case 2: {
                    setDotVisible(true, Float.NaN);
                }
                break;
                case 4: {
                    double bearing = bearingSource.getHeading();
                    setDotVisible(true, (float) Math.toDegrees(bearing));
                }
                break;
                case 5: {
                    setDotVisible(false, Float.NaN);
                }
                break;
                case 16: {
                    double bearing = bearingSource.getHeading();
                    setDotVisible(true, (float) Math.toDegrees(bearing));
                }
                break;

            }
        }
    }
}
