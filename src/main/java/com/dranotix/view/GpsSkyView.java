/*
 * Shows a sky plot of GNSS satellites over a rotating compass dial. GnssStatusManager status
 * events are mapped to a satellite type. That type's satellites are copied into SatelliteMarker
 * maps keyed by PRN, and the layout work is then posted to uiHandler, where each marker gets a
 * SatelliteLabel child placed by azimuth and elevation. Orientation sensor updates rotate
 * CompassView and move every marker, and onSizeChanged recomputes the plot centre and radius. A
 * task reposted every 2000 ms hides labels whose satellite has not been updated for more than
 * 15000 ms, and detach cancels it along with the listeners.
 */
package com.dranotix.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.location.GpsStatus;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.eldatec.aars.gnss.GnssStatusManager;
import com.eldatec.aars.gnss.OrientationSensorHelper;
import com.eldatec.aars.gnss.SatelliteInfo;
import com.eldatec.aars.gnss.SatelliteSet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

public class GpsSkyView extends RelativeLayout {
    /**
     * Added as the first child and filling the layout, so satellite labels added later draw on top
     * of the dial.
     */
    public CompassView compassView;
    /**
     * Radius in pixels, set once from the horizontal dpi; it sets both the label circle size and
     * the inset from the plot edge.
     */
    public int markerRadius;
    public final GnssStatusManager gnssManager;
    public final SensorManager sensorManager;
    /**
     * Half the view size, updated only in onSizeChanged, so it stays (0, 0) until the first size
     * change.
     */
    public Point center = new Point();
    /**
     * Latest sensor angles; only index 0 is read, as a rotation in radians that is subtracted from
     * marker angles and negated for the compass.
     */
    public float[] orientationAngles = {0.f, 0.f, 0.f};
    public int skyRadius = 0;
    /**
     * Outer key is the type chosen in onGnssStatusEvent and inner key is the PRN. Markers are
     * added but never removed, so a satellite that drops out keeps its marker until the stale
     * check hides it.
     */
    public SparseArray<SparseArray<SatelliteMarker>> satellitesByType = new SparseArray<>();
    public int textSize;
    /**
     * Sensor callbacks are posted to uiHandler so the compass and the labels are changed on the
     * handler's thread.
     */
    public final OrientationSensorHelper orientationListener = new OrientationSensorHelper() {
        @Override
        public void onOrientationChanged(float[] angles) {
            uiHandler.post(() -> GpsSkyView.this.onOrientationChanged(angles));
        }
    };

    /**
     * Receives the int status event code, which onGnssStatusEvent turns into a satellite type.
     */
    public final GpsStatus.Listener statusListener = satelliteStatus -> onGnssStatusEvent(satelliteStatus);
    /**
     * Passed back into fillSatellites on each update and replaced by whatever it returns.
     */
    public SatelliteSet satelliteInfo = null;
    /**
     * Static and reassigned by every constructor, so all instances post to the handler of the most
     * recently built view.
     */
    public static Handler uiHandler;
    /**
     * A single Runnable instance, so removeCallbacks can find and cancel the pending refresh.
     */
    private final Runnable refreshTask = () -> this.refreshAll();

    public GpsSkyView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The no-argument Handler binds to the constructing thread's looper, so all posted work
        // runs on that thread.
        uiHandler = new Handler();
        this.gnssManager = GnssStatusManager.getInstance(context.getApplicationContext());
        this.sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);

        // Both sizes depend only on display density, so they are computed once here and not on
        // resize.
        this.markerRadius = this.computeMarkerRadius();
        this.textSize = this.computeTextSize();

        this.compassView = new CompassView(context);
        this.addView(this.compassView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Starts the stale-label loop even before attach; onAttachedToWindow restarts it after any
        // detach.
        this.scheduleRefresh();
    }

    public static int getTextSize(GpsSkyView view) {
        return view.textSize;
    }

    public static int getMarkerRadius(GpsSkyView view) {
        return view.markerRadius;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Both registrations are undone in onDetachedFromWindow, and the refresh loop cancelled
        // there is restarted here.
        this.gnssManager.addGpsStatusListener(this.statusListener);
        this.orientationListener.register(this.sensorManager);
        this.scheduleRefresh();
    }

    @Override
    public void onDetachedFromWindow() {
        this.gnssManager.removeGpsStatusListener(this.statusListener);
        this.orientationListener.unregister(this.sensorManager);
        // Stops the refresh loop while the view is off-window.
        uiHandler.removeCallbacks(this.refreshTask);

        super.onDetachedFromWindow();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        this.center.x = w / 2;
        this.center.y = h / 2;
        // skyRadius is half the smaller side. For 1080×1920 the centre is (540, 960), and since
        // width < height, skyRadius = 540.
        this.skyRadius = (w >= h) ? this.center.y : this.center.x;
        float orientation = this.getScreenOrientation();
        // Existing labels must move because their offsets were computed from the old centre and
        // radius.
        this.refreshMarkers(orientation);
    }

    /**
     * Moves every marker of every type to match the current orientation and geometry without
     * changing visibility; markers that have no label yet are skipped inside updatePosition.
     */
    private void refreshMarkers(float screenOrientation) {
        for(int i = 0, size = this.satellitesByType.size(); i < size; ++i) {
            SparseArray<GpsSkyView.SatelliteMarker> markers = this.satellitesByType.valueAt(i);

            for(int j = 0, markerSize = markers.size(); j < markerSize; ++j) {
                GpsSkyView.SatelliteMarker marker = markers.valueAt(j);
                SatelliteMarker.updatePositionOf(marker, this.markerRadius, this.orientationAngles, screenOrientation, this.center.x, this.center.y, this.skyRadius);
            }
        }

    }

    private void scheduleRefresh() {
        // Removing first keeps at most one refresh pending when both the constructor and attach
        // schedule it.
        uiHandler.removeCallbacks(this.refreshTask);
        uiHandler.postDelayed(this.refreshTask, 2000L);
    }

    /**
     * Runs on the handler every 2 s, hides labels not updated for over 15 s, then reschedules
     * itself, so the loop runs until detach removes the callback.
     */
    private void refreshAll() {
        long current = System.currentTimeMillis();

        for(int i = 0, size = this.satellitesByType.size(); i < size; ++i) {
            SparseArray<GpsSkyView.SatelliteMarker> markers = this.satellitesByType.valueAt(i);
            if(markers != null) {
                for(int j = 0, markerSize = markers.size(); j < markerSize; ++j) {
                    SatelliteMarker marker = markers.valueAt(j);
                    if(marker != null) {
                        SatelliteMarker.hideIfStaleOf(marker, current);
                    }
                }
            }
        }

        this.scheduleRefresh();
    }

    private void onOrientationChanged(float[] orientationAngles) {
        // The array is stored as passed, not copied.
        this.orientationAngles = orientationAngles;
        float screenOrientation = this.getScreenOrientation();
        // The compass turns against the device heading and the screen rotation. A heading of π/2
        // rad (90°) with a screen rotation of 90 gives −180°.
        this.compassView.rotation = -(float)Math.toDegrees(this.orientationAngles[0]) - screenOrientation;
        this.compassView.invalidate();
        this.refreshMarkers(screenOrientation);
    }

    /**
     * Events 100 to 103 each select one satellite type and its fill colour; any other event is
     * ignored.
     */
    private void onGnssStatusEvent(int event) {
        // These defaults are never used, because the default branch returns first.
        int type = 0;
        int bgColor = 0;
        int strokeColor = Color.WHITE;
        // Map the status event to a satellite type and its marker colour.
        switch(event) {
            case 100:
                type = 1;
                bgColor = Color.GREEN;
                break;
            case 101:
                type = 4;
                bgColor = -1521122;
                break;
            case 102:
                type = 3;
                bgColor = Color.BLUE;
                break;
            case 103:
                type = 2;
                bgColor = Color.CYAN;
                break;
            default:
                return;
        }

        // Every handled event uses white as the second colour.
        this.updateSatellites(type, bgColor, strokeColor);
    }

    /**
     * Copies one type's satellites into that type's markers, creating the map and markers as
     * needed, then posts the view work to uiHandler.
     */
    private void updateSatellites(int type, int bgColor, int strokeColor) {
        this.satelliteInfo = this.gnssManager.fillSatellites(type, this.satelliteInfo);
        // A null result leaves existing markers and labels as they were.
        if(this.satelliteInfo != null) {
            SparseArray<GpsSkyView.SatelliteMarker> markers = this.satellitesByType.get(type);
            if(markers == null) {
                markers = new SparseArray<>();
                this.satellitesByType.put(type, markers);
            }

            int maxSatellites = this.satelliteInfo.getMaxSatellites();
            Iterator iterator = this.satelliteInfo.getVisibleSatellites().iterator();

            // Stops at getMaxSatellites even if more are visible. Markers of satellites absent
            // from this set keep their old data and update time.
            for(int i = 0; iterator.hasNext() && i < maxSatellites; ++i) {
                SatelliteInfo satellite = (SatelliteInfo)iterator.next();
                int prn = satellite.getPrn();
                // The PRN is the key, so repeated events for one satellite reuse one marker.
                SatelliteMarker marker = markers.get(prn);
                if(marker == null) {
                    marker = new SatelliteMarker();
                    markers.put(prn, marker);
                }

                SatelliteMarker.updateFromSatelliteOf(marker, satellite);
            }

            // Label creation and layout changes are posted instead of run here; the lambda
            // captures this event's type and colours.
            uiHandler.post(() -> this.scheduleLayout(type, bgColor, strokeColor));
        }
    }

    private void scheduleLayout(int type, int bgColor, int strokeColor) {
        this.layoutSatellites(type, bgColor, strokeColor);
    }

    /**
     * Adds a label for each marker of the type on its first use. A label whose data changed since
     * its last placement is shown and moved; other labels keep their current spot.
     */
    private void layoutSatellites(int type, int bgColor, int strokeColor) {
        SparseArray<GpsSkyView.SatelliteMarker> markers = this.satellitesByType.get(type);
        if(markers != null) {
            float screenOrientation = this.getScreenOrientation();

            for(int i = 0, size = markers.size(); i < size; ++i) {
                SatelliteMarker marker = markers.valueAt(i);
                if(marker != null) {
                    SatelliteMarker.attachToGroupOf(marker, this, this.markerRadius,
                            bgColor, strokeColor, this.textSize, this.orientationAngles, screenOrientation, this.center.x, this.center.y, this.skyRadius);
                }
            }
        }
    }

    /**
     * Maps the display rotation to degrees; ROTATION_0 and any unknown value give 0.
     */
    private float getScreenOrientation() {
        WindowManager windowManager = (WindowManager)this.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        switch (display.getRotation()) {
            case Surface.ROTATION_90:
                return 90.f;
            case Surface.ROTATION_180:
                return 180.f;
            case Surface.ROTATION_270:
                return 270.f;
            case Surface.ROTATION_0:
            default:
                return 0.f;
        }
    }

    /**
     * With xdpi 320: 320 × 0.11811024 = 37.8, which is truncated to 37.
     */
    private int computeMarkerRadius() {
        float xdpi = getResources().getDisplayMetrics().xdpi;
        return (int)(xdpi * 0.11811024F);
    }

    /**
     * With xdpi 320: 320 × 0.11023622 = 35.3, which is truncated to 35.
     */
    private int computeTextSize() {
        float xdpi = getResources().getDisplayMetrics().xdpi;
        return (int)(xdpi * 0.11023622F);
    }

    /**
     * Replaces the dial image, which shows from the next measure and draw; CompassView recycles it
     * on detach.
     */
    public void setStyle(Bitmap dialBitmap) {
        CompassView.setDialBitmap(this.compassView, dialBitmap);
    }

    /**
     * Holds one satellite's last reported data and its label. Each data update clears placed, and
     * attachToGroup sets it again, so the show-and-place step runs once per update.
     */
    public class SatelliteMarker {
        /**
         * Starts at creation time, so a new marker cannot be stale for the first 15 s.
         */
        public long lastUpdateTime = System.currentTimeMillis();
        public boolean hasPosition = false;
        public boolean used = false;
        public int prn = 0;
        /**
         * Capped at 50 in updateFromSatellite.
         */
        public float snr = 0.f;
        public float elevation = 0.f;
        public float screenAngle = 0.f;
        public SatelliteMarker.SatelliteLabel labelView = null;
        public boolean placed = false;
        public int fillColor = 0;
        public int strokeColor = 0;

        public SatelliteMarker() {
        }

        /**
         * The label is created and added to parent only on the first call, and later calls reuse
         * it. The method is synchronized on the marker, as updateFromSatellite is, so placed and
         * the angles are not read halfway through an update.
         */
        private synchronized void attachToGroup(ViewGroup parent, int markerRadius, int bgColor, int strokeColor, int textSize, float[] orientationAngles, float screenOrientation, int centerX, int centerY, int skyRadius) {
            if(this.labelView == null) {
                this.labelView = new SatelliteLabel(parent.getContext());
                // The colours are set once, so a marker keeps the colours of its first attach.
                this.fillColor = bgColor;
                this.strokeColor = strokeColor;
                parent.addView(this.labelView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            if(!this.placed) {
                // Shows again a label that the stale check hid, once new data has arrived.
                this.labelView.setVisibility(View.VISIBLE);
                this.updatePosition(markerRadius, orientationAngles, screenOrientation, centerX, centerY, skyRadius);
                this.placed = true;
            }

        }

        /**
         * r shrinks with the elevation, from the ring edge at elevation 0 to
         * the centre at 90°. With skyRadius 540, markerRadius 37 and elevation 60°: r = 502 × 0.5
         * = 251.
         */
        private void updatePosition(int markerRadius, float[] orientationAngles, float screenOrientation, int centerX, int centerY, int skyRadius) {
            if(this.labelView != null) {
                if(this.hasPosition) {
                    float r = (float)(skyRadius - markerRadius - 1) * (float) Math.cos(this.elevation);
                    // Azimuth 90° with heading 0 and screen rotation 0 gives theta = 0, so the
                    // label sits to the right of the centre. Azimuth 0° gives −π/2, a negative y,
                    // so the label sits above the centre, since screen y grows downward.
                    double theta = (screenAngle - orientationAngles[0] - Math.toRadians(screenOrientation));
                    float x = r * (float)Math.cos(theta);
                    float y = r * (float)Math.sin(theta);
                    // markerRadius is subtracted because the offset is the label's top-left
                    // corner, while its circle is drawn around (markerRadius, markerRadius).
                    this.setLabelOffset((int) (x + (float) centerX - (float) markerRadius), (int) (y + (float) centerY - (float) markerRadius));
                } else {
                    // A marker without a position is centred on the plot.
                    this.setLabelOffset(centerX - markerRadius, centerY - markerRadius);
                }

            }
        }

        /**
         * Builds new RelativeLayout params on each call; the margins from the parent's top-left
         * set the label's place, and setLayoutParams requests a new layout.
         */
        private void setLabelOffset(int x, int y) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = x;
            layoutParams.topMargin = y;
            this.labelView.setLayoutParams(layoutParams);
        }

        /**
         * A null satellite leaves the marker unchanged.
         */
        private synchronized void updateFromSatellite(SatelliteInfo satellite) {
            if(satellite != null) {
                this.prn = satellite.getPrn();
                this.snr = satellite.getSnr();
                if(this.snr > 50.0f) {
                    this.snr = 50.0f;
                }

                // Stored in radians: screenAngle gets the satellite azimuth minus 90°, and
                // elevation gets the elevation. An azimuth of 0° becomes -π/2.
                this.screenAngle = (float)Math.toRadians(satellite.getAzimuth() - 90.f);
                this.elevation = (float)Math.toRadians(satellite.getElevation());
                // An azimuth or elevation of exactly 0 counts as no position, which sends the
                // label to the centre.
                this.hasPosition = satellite.getAzimuth() != 0.f && satellite.getElevation() != 0.f;
                this.lastUpdateTime = System.currentTimeMillis();
                if(used != satellite.isUsedInFix()) {
                    used = satellite.isUsedInFix();
                }

                // Makes the next layoutSatellites pass show and move this label.
                this.placed = false;
            }
        }

        /**
         * Only hides; attachToGroup shows the label again after the next update. With a last
         * update at t, a check at t + 15001 ms hides it and one at t + 15000 ms does not.
         */
        private void hideIfStale(long current) {
            if(current - this.lastUpdateTime > 15000L && this.labelView != null) {
                this.labelView.setVisibility(View.GONE);
            }
        }

        /**
         * Static forwarders to the private instance methods; the marker passed must not be null.
         */
        public static void updatePositionOf(GpsSkyView.SatelliteMarker satelliteMarker, int markerRadius, float[] orientationAngles, float screenOrientation, int centerX, int centerY, int skyRadius) {
            satelliteMarker.updatePosition(markerRadius, orientationAngles, screenOrientation, centerX, centerY, skyRadius);
        }

        public static void hideIfStaleOf(GpsSkyView.SatelliteMarker satelliteMarker, long current) {
            satelliteMarker.hideIfStale(current);
        }

        public static void attachToGroupOf(GpsSkyView.SatelliteMarker satelliteMarker, ViewGroup parent, int markerRadius, int bgColor, int strokeColor, int textSize, float[] orientationAngles, float screenOrientation, int centerX, int centerY, int skyRadius) {
            satelliteMarker.attachToGroup(parent, markerRadius, bgColor, strokeColor, textSize, orientationAngles, screenOrientation, centerX, centerY, skyRadius);
        }

        public static void updateFromSatelliteOf(GpsSkyView.SatelliteMarker satelliteMarker, SatelliteInfo satellite) {
            satelliteMarker.updateFromSatellite(satellite);
        }

        public static int getFillColor(SatelliteMarker satelliteMarker) {
            return satelliteMarker.fillColor;
        }

        public static int getStrokeColor(SatelliteMarker satelliteMarker) {
            return satelliteMarker.strokeColor;
        }

        public static int getPrn(SatelliteMarker satelliteMarker) {
            return satelliteMarker.prn;
        }

        public static boolean isUsed(SatelliteMarker satelliteMarker) {
            return satelliteMarker.used;
        }

        /**
         * Draws the marker as a filled circle, an outline circle and the PRN as text, all centred
         * at (markerRadius, markerRadius) in the label's own coordinates.
         */
        public class SatelliteLabel extends View {
            public Paint paint = new Paint();
            public Rect textBounds = new Rect();

            public SatelliteLabel(Context context) {
                super(context);
            }

            public synchronized void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                // The text is rebuilt from the marker's current PRN on every draw.
                String prn = "" + SatelliteMarker.getPrn(SatelliteMarker.this);
                Typeface font = Typeface.create((String)null, Typeface.NORMAL);
                this.paint.setTypeface(font);
                this.paint.setTextSize((float)GpsSkyView.getTextSize(GpsSkyView.this));
                this.paint.setAntiAlias(true);
                this.paint.setTextAlign(Paint.Align.CENTER);
                Paint.FontMetrics fontMetrics = this.paint.getFontMetrics();
                this.paint.getTextBounds(prn, 0, prn.length(), this.textBounds);
                // The larger of the glyph bounds' height and the font line height is used for
                // centring.
                int textHeight = (int)(fontMetrics.bottom - fontMetrics.top + 1.0F);
                int glyphHeight = (int)((float)this.textBounds.bottom - (float)this.textBounds.top + 1.0F);
                if(textHeight < glyphHeight) {
                    textHeight = glyphHeight;
                }

                // The diameter, used as the box in which the text is centred vertically.
                int side = GpsSkyView.getMarkerRadius(GpsSkyView.this) * 2;
                this.paint.setStyle(Paint.Style.FILL);
                Paint colorPaint = this.paint;
                int color;
                // A used satellite is filled with its type colour and outlined in the stroke
                // colour; an unused one swaps the two colours.
                if(SatelliteMarker.isUsed(SatelliteMarker.this)) {
                    color = SatelliteMarker.getFillColor(SatelliteMarker.this);
                } else {
                    color = SatelliteMarker.getStrokeColor(SatelliteMarker.this);
                }

                colorPaint.setColor(color);
                canvas.drawCircle((float)GpsSkyView.getMarkerRadius(GpsSkyView.this), (float)GpsSkyView.getMarkerRadius(GpsSkyView.this), (float)GpsSkyView.getMarkerRadius(GpsSkyView.this), this.paint);
                // The text is also drawn with the STROKE style, so it shows as outlined glyphs in
                // the ring's colour.
                this.paint.setStyle(Paint.Style.STROKE);
                colorPaint = this.paint;
                if(SatelliteMarker.isUsed(SatelliteMarker.this)) {
                    color = SatelliteMarker.getStrokeColor(SatelliteMarker.this);
                } else {
                    color = SatelliteMarker.getFillColor(SatelliteMarker.this);
                }

                colorPaint.setColor(color);
                // The baseline centres the text block in the circle. With side 74, textHeight 40
                // and fontMetrics.bottom 9: (74 − 40) / 2 + 40 − 9 = 48.
                float textTop = (float)(side - textHeight) / 2.0F + (float)textHeight - fontMetrics.bottom;
                canvas.drawText(prn, (float)GpsSkyView.getMarkerRadius(GpsSkyView.this), textTop, this.paint);
                canvas.drawCircle((float)GpsSkyView.getMarkerRadius(GpsSkyView.this), (float)GpsSkyView.getMarkerRadius(GpsSkyView.this), (float)GpsSkyView.getMarkerRadius(GpsSkyView.this), this.paint);
            }
        }
    }

    /**
     * Draws the dial bitmap rotated by rotation degrees about the view centre, with N, E, S and W
     * letters near its rim.
     */
    public static class CompassView extends View {
        public Paint paint = new Paint();
        public Rect dstRect = new Rect();
        public Rect srcRect = new Rect();
        public float rotation = 0.f;
        public Bitmap dialBitmap;

        public CompassView(Context context) {
            super(context);
        }

        public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Integer.MAX_VALUE as maxSize never caps the bitmap size.
            // dialBitmap is dereferenced here, so it must be set before measuring.
            this.setMeasuredDimension(
                    this.resolveMeasure(this.dialBitmap.getWidth(),  Integer.MAX_VALUE, widthMeasureSpec),
                            this.resolveMeasure(this.dialBitmap.getHeight(), Integer.MAX_VALUE, heightMeasureSpec));
        }

        public synchronized void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int cx = this.getWidth() / 2;
            int cy = this.getHeight() / 2;
            // Half the smaller side, so the dial is drawn as a square that fits the view.
            int radius = (cx < cy) ? cx : cy;
            // Translating before rotating turns the dial about the view centre, and dstRect is
            // then centred on the new origin.
            canvas.translate((float)cx, (float)cy);
            canvas.rotate(rotation);
            if(this.dialBitmap != null) {
                this.dstRect.set(-radius, -radius, radius, radius);
                this.srcRect.set(0, 0, this.dialBitmap.getWidth(), this.dialBitmap.getHeight());
                canvas.drawBitmap(this.dialBitmap, this.srcRect, this.dstRect, this.paint);
            }

            this.paint.setTextAlign(Paint.Align.CENTER);
            this.paint.setColor(Color.BLACK);
            // Positions and sizes scale from a 144-pixel radius. At radius 540: textTop = −477.9,
            // text size 60 and stroke width 5.625.
            float textTop = -radius * 0.885F;
            float strokeWidth = 1.5F * (float)radius / 144.0F;
            this.paint.setTextSize((float)radius * 16.0f / 144.0F);
            String[] orientations = new String[]{"N", "E", "S", "W"};

            // Each pass draws one letter above the centre, then turns the canvas 90° clockwise, so
            // N sits at the top, E right, S bottom and W left before the compass rotation.
            for(int i = 0; i < 4; ++i) {
                this.paint.setStrokeWidth(strokeWidth);
                canvas.drawText(orientations[i], 0.0F, textTop, this.paint);
                canvas.rotate(90.f);
            }

        }

        /**
         * Stores and returns the bitmap; it neither invalidates nor requests a layout.
         */
        public static Bitmap setDialBitmap(CompassView compassView, Bitmap dialBitmap) {
            return compassView.dialBitmap = dialBitmap;
        }

        /**
         * Loads dialBitmap on attach when none was given through setStyle. A missing or
         * unreadable asset leaves it null.
         */
        private void loadDialImage() {
            Context context = this.getContext();
            InputStream inputStream = null;
            Bitmap bitmap = null;

            try {
                AssetManager assetManager = context.getAssets();
                inputStream = assetManager.open("earthview.png");
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (IOException ignored) {
            } finally {
                // The stream is closed on every path, including a failed open or decode.
                if(inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            this.dialBitmap = bitmap;
        }

        /**
         * Recycles whatever bitmap the view holds, including one given through setStyle, so the
         * caller must not draw that bitmap afterwards. The field then becomes null, so the next
         * attach loads the asset again.
         */
        private void releaseBitmap() {
            if(this.dialBitmap != null && !this.dialBitmap.isRecycled()) {
                this.dialBitmap.recycle();
                this.dialBitmap = null;
            }

        }

        @Override
        public void onAttachedToWindow() {
            // The dial is loaded before super.onAttachedToWindow, so it is ready before the view
            // is measured and drawn.
            if(this.dialBitmap == null) {
                this.loadDialImage();
            }
            super.onAttachedToWindow();
        }

        @Override
        public void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            this.releaseBitmap();
        }

        /**
         * AT_MOST caps the bitmap size at the spec size, EXACTLY takes the spec size, and
         * UNSPECIFIED takes the bitmap size. For a bitmap 600 px wide: AT_MOST 1080 gives 600,
         * EXACTLY 1080 gives 1080, UNSPECIFIED gives 600.
         */
        private int resolveMeasure(int defMeasure, int maxSize, int spec) {
            int result = 0;
            int specMode = MeasureSpec.getMode(spec);
            int specSize = MeasureSpec.getSize(spec);
            switch(specMode) {
                case MeasureSpec.AT_MOST:
                    result = Math.min(defMeasure, specSize);
                    result = Math.min(result, maxSize);
                    break;
                case MeasureSpec.EXACTLY:
                    result = specSize;
                    break;
                case MeasureSpec.UNSPECIFIED:
                    result = Math.min(defMeasure, maxSize);
                    break;
                default:
                    result = defMeasure;
            }

            return result;
        }
    }
}
