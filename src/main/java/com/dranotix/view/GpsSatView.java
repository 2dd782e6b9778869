/*
 * Draws one signal bar per satellite, grouped into horizontal rows with one row per GNSS system. A
 * status event is mapped to a system id and a color in showGnssSystem; updateSatellites copies the
 * helper's visible satellites into SatelliteSignal records in satellites (system id → PRN →
 * record) and posts buildRow, which creates the system's row in rowLayouts and attaches one
 * SignalBarView per record. A refresh runnable repeating every 2 s hides bars not updated for 15 s
 * and, when no record has a view, builds a placeholder bar. onAttachedToWindow registers the
 * listener and starts the refresh, and onDetachedFromWindow stops both.
 */
package com.dranotix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.GpsStatus;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.eldatec.aars.gnss.GnssStatusManager;
import com.eldatec.aars.gnss.SatelliteInfo;
import com.eldatec.aars.gnss.SatelliteSet;

import java.util.Iterator;

/**
 * Satellites view, show the satellite signals graphics.
 */
public class GpsSatView extends LinearLayout {
    public final GnssStatusManager gnssHelper;
    /**
     * Result of the last fillSatellites call, handed back to the helper on the next call.
     */
    public SatelliteSet gnssData = null;
    /**
     * Computed in a field initializer, which runs after the LinearLayout constructor, so resources
     * are available; with xdpi 420 it is 33 px.
     */
    public int barWidthPx = computeBarWidth();
    /**
     * The outer key is the system id 1 to 4, and the inner key is the satellite PRN; this class
     * adds records but never removes them.
     */
    public SparseArray<SparseArray<SatelliteSignal>> satellites = new SparseArray<>();
    /**
     * One child LinearLayout per system id, created by buildRow on first use; rows appear in the
     * order their systems are first built.
     */
    public SparseArray<LinearLayout> rowLayouts = new SparseArray<>();
    /**
     * A non-null value means a 2 s cycle is scheduled; the runnable checks that it is still this
     * field before posting itself again.
     */
    public Runnable refreshTask = null;
    public final GpsStatus.Listener gpsStatusListener = this::showGnssSystem;

    public GpsSatView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.gnssHelper = GnssStatusManager.getInstance(context.getApplicationContext());
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER);

    }

    private void scheduleRefresh() {
        // A second call while a cycle is pending does not start another one.
        if (this.refreshTask != null) {
            return;
        }

        this.refreshTask = new Runnable() {
            @Override
            public void run() {
                final long now = System.currentTimeMillis();

                // Starts true and is cleared by the first bar found fresh; the two passes decide
                // whether a placeholder is needed.
                boolean showTestSat = true;
                int size = GpsSatView.this.satellites.size();

                for (int i = 0; i < size; i++) {
                    SparseArray<SatelliteSignal> sats = GpsSatView.this.satellites.valueAt(i);
                    if (sats == null) {
                        continue;
                    }

                    int num = sats.size();
                    for (int j = 0; j < num; j++) {
                        SatelliteSignal bar = sats.valueAt(j);
                        if (bar == null) {
                            continue;
                        }

                        // isFresh also sets a bar GONE once 15 s have passed since its last
                        // update, so this pass hides stale bars as a side effect.
                        if (SatelliteSignal.isFresh(bar, now)) {
                            showTestSat = false;
                        }
                    }
                }

                // Runs only when no bar is fresh: it stops at the first record that has a view,
                // sets that view INVISIBLE and skips the placeholder, so a placeholder follows
                // only if no record has a view at all.
                if (showTestSat) {
                    size = GpsSatView.this.satellites.size();
                    for (int i = 0; showTestSat && i < size; i++) {
                        SparseArray<SatelliteSignal> sats = GpsSatView.this.satellites.valueAt(i);
                        if (sats == null) {
                            continue;
                        }

                        int num = sats.size();
                        for (int j = 0; showTestSat && j < num; j++) {
                            SatelliteSignal bar = sats.valueAt(j);
                            if (bar == null) {
                                continue;
                            }
                            if (SatelliteSignal.hideSignal(bar)) {
                                showTestSat = false;
                            }
                        }
                    }
                }
                if (showTestSat) {
                    // No satellite bar is shown: keep a placeholder bar in the first row
                    int systemId;
                    SparseArray<SatelliteSignal> sats;
                    // Reuses the first system and its first record when present; otherwise it
                    // creates system 1 with a PRN 1 record of SNR 0 that is not in view, which
                    // draws as a 1 px outline.
                    if (GpsSatView.this.satellites.size() != 0) {
                        systemId = GpsSatView.this.satellites.keyAt(0);
                        sats = GpsSatView.this.satellites.valueAt(0);
                    } else {
                        sats = null;
                        systemId = 1;
                    }
                    if (sats == null) {
                        sats = new SparseArray<>();
                        GpsSatView.this.satellites.put(systemId, sats);
                    }
                    SatelliteSignal bar = sats.size() != 0 ? sats.valueAt(0) : null;
                    if (bar == null) {
                        bar = new SatelliteSignal(1, 0.0f, false);
                        sats.put(1, bar);
                    }
                    // bindView keeps the colors given at a record's first bind, so an existing
                    // record keeps its own system color here.
                    buildRow(systemId, Color.GREEN, Color.WHITE);
                }
                // Reposts only while this runnable is still the scheduled one, so clearing the
                // field on detach ends the chain; if posting fails, the field is cleared so that a
                // later scheduleRefresh can start again.
                if (this == GpsSatView.this.refreshTask) {
                    if (!GpsSatView.this.postDelayed(GpsSatView.this.refreshTask, 2000L)) {
                        GpsSatView.this.refreshTask = null;
                    }
                }
            }
        };
        // The first run comes 2 s after scheduling.
        if (!postDelayed(this.refreshTask, 2000L)) {
            this.refreshTask = null;
        }
    }

    /**
     * 显示GNSS系统。
     *
     * @param event GNSS事件常量
     */
    private void showGnssSystem(int event) {
        int systemId;
        int fillColor;
        // Uses the same event-to-color pairs as GpsPanView's system lines, with system ids equal
        // to its line indexes; other events change nothing.
        switch (event) {
            case 100:
                systemId = 1;
                fillColor = Color.GREEN;
                break;
            case 103:
                systemId = 2;
                fillColor = Color.CYAN;
                break;
            case 102:
                systemId = 3;
                fillColor = Color.BLUE;
                break;
            case 101:
                systemId = 4;
                fillColor = 0xFFE8CA1E;
                break;
            default:
                return;
        }
        updateSatellites(systemId, fillColor, Color.WHITE);
    }

    private void updateSatellites(int systemId, int fillColor, int strokeColor) {
        // The per-system map is created even if no satellites follow, so the refresh may later use
        // it for the placeholder.
        SparseArray<SatelliteSignal> sats = this.satellites.get(systemId);
        if (sats == null) {
            sats = new SparseArray<>();
            this.satellites.put(systemId, sats);
        }

        // Without a helper, PRNs 1 to 10 get random SNR values below 50 and random in-view flags
        // (existing records are kept), and the row is built directly instead of being posted.
        if (this.gnssHelper == null) {
            for (int i = 1; i < 11; i++) {
                SatelliteSignal barView = sats.get(i);
                if (barView == null) {
                    barView = new SatelliteSignal(i, (float) (Math.random() * 50), ((int) (Math.random() * 100000.0)) % 2 == 0);
                    sats.put(i, barView);
                }
            }
            buildRow(systemId, fillColor, strokeColor);
            return;
        }

        // A null set ends the update without redrawing.
        this.gnssData = this.gnssHelper.fillSatellites(systemId, this.gnssData);
        if (this.gnssData == null) {
            return;
        }
        int maxSatellites = this.gnssData.getMaxSatellites();
        int count = 0;
        Iterator<SatelliteInfo> iterator = this.gnssData.getVisibleSatellites().iterator();

        // At most getMaxSatellites records are touched per event. Records are found or created by
        // PRN, so a satellite keeps its bar across events, while satellites missing from this set
        // keep their old values and go stale after 15 s.
        while (iterator.hasNext() && count < maxSatellites) {
            SatelliteInfo satInfo = iterator.next();
            int prn = satInfo.getPrn();
            SatelliteSignal barView = sats.get(prn);
            if (barView == null) {
                barView = new SatelliteSignal();
                sats.put(prn, barView);
            }
            // update resets drawn, so the next buildRow redraws this bar and makes it visible
            // again.
            SatelliteSignal.update(barView, satInfo);
            ++count;
        }
        // Execute redrawing on the view thread
        this.post(() -> redrawSatellites(systemId, fillColor, strokeColor));

    }

    /**
     * 构建指定系统id的布局
     */
    private void buildRow(int systemId, int fillColor, int strokeColor) {
        SparseArray<SatelliteSignal> sats = this.satellites.get(systemId);
        if (sats == null) {
            return;
        }

        // Rows take the parent's horizontal orientation and wrap their content, so bars sit side
        // by side.
        LinearLayout rowLayout = this.rowLayouts.get(systemId);
        if (rowLayout == null) {
            rowLayout = new LinearLayout(this.getContext());
            rowLayout.setOrientation(this.getOrientation());
            this.addView(rowLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.rowLayouts.put(systemId, rowLayout);
        }
        int count = sats.size();

        // SparseArray iterates in ascending key order, so new bars are attached in PRN order on
        // their first bind; bars bound earlier keep their place.
        for (int i = 0; i < count; i++) {
            SatelliteSignal barView = sats.valueAt(i);
            if (barView == null) {
                continue;
            }
            SatelliteSignal.bindView(barView, rowLayout, fillColor, strokeColor, this.barWidthPx);
        }
    }

    /**
     * @return 卫星信号条宽度
     */
    private int computeBarWidth() {
        // 2 mm at the screen's horizontal density
        return (int) (this.getResources().getDisplayMetrics().xdpi * 0.07874016F);
    }

    private void redrawSatellites(int systemId, int fillColor, int strokeColor) {
        this.buildRow(systemId, fillColor, strokeColor);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.gnssHelper != null) {
            this.gnssHelper.addGpsStatusListener(this.gpsStatusListener);
        } else {
            // Without a helper, attaching fills system 1 with demo bars instead of listening for
            // events.
            this.updateSatellites(1, Color.GREEN, Color.WHITE);
        }
        this.scheduleRefresh();
    }

    @Override
    public void onDetachedFromWindow() {
        if (this.gnssHelper != null) {
            this.gnssHelper.removeGpsStatusListener(this.gpsStatusListener);
        }

        super.onDetachedFromWindow();

        // Clearing the field lets the next attach schedule a new cycle.
        if (this.refreshTask != null) {
            this.removeCallbacks(this.refreshTask);
            this.refreshTask = null;
        }

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public static class SatelliteSignal {

        /**
         * Starts at construction time, so a new record counts as fresh for 15 s even before any
         * update.
         */
        public long lastSeen = System.currentTimeMillis();
        /**
         * Set from isUsedInFix in update; it decides between a filled bar and an outline.
         */
        public boolean inView = false;
        /**
         * True once the bar has been made visible and invalidated for its current values; update
         * sets it back to false.
         */
        public boolean drawn = false;
        public int prn = 0;
        /**
         * SNR is capped at 50, which onDraw treats as full height; lower values, including
         * negative ones, are not clamped.
         */
        public float snr = 50.0F;
        public View signalView = null;
        public int fillColor = Color.WHITE;
        public int strokeColor = Color.BLACK;
        /**
         * Replaced by the row's barWidthPx at first bind; the measured size is twice this width by
         * eight times it in height.
         */
        public int barWidth = 16;

        public SatelliteSignal(int prn, float snr, boolean inView) {
            this.prn = prn;

            this.snr = snr;
            if (this.snr > 50.0F) {
                this.snr = 50.0F;
            }

            this.inView = inView;
            this.lastSeen = System.currentTimeMillis();
            this.drawn = false;
        }

        public SatelliteSignal() {
        }

        private synchronized void bindView(ViewGroup vg, int fillColor,
                                           int strokeColor, int barWidth) {
            // The view is created and added only once, so later calls cannot change its colors,
            // width or parent row.
            if (this.signalView == null) {
                this.fillColor = fillColor;
                this.strokeColor = strokeColor;
                this.barWidth = barWidth;
                this.signalView = new SignalBarView(vg.getContext());
                vg.addView(this.signalView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // Values that have not changed skip the redraw; after an update, the bar is shown
            // again even if isFresh had set it GONE.
            if (this.drawn) {
                return;
            }
            this.signalView.setVisibility(View.VISIBLE);
            this.signalView.invalidate();
            this.drawn = true;
        }

        private synchronized void update(SatelliteInfo satInfo) {
            if (satInfo == null) {
                return;
            }
            this.prn = satInfo.getPrn();
            this.snr = satInfo.getSnr();
            if (this.snr > 50.0F) {
                this.snr = 50.0F;
            }
            this.lastSeen = System.currentTimeMillis();
            this.inView = satInfo.isUsedInFix();
            this.drawn = false;
        }

        /**
         * INVISIBLE keeps the bar's space in the row, unlike the GONE used for stale bars; the
         * result tells whether there was a view to hide.
         */
        private boolean hide() {
            View signalView = this.signalView;
            if (signalView == null) {
                return false;
            }
            signalView.setVisibility(View.INVISIBLE);
            return true;
        }

        /**
         * Example: a lastSeen 16 000 ms before now exceeds 15 000, so the bar goes GONE and false
         * is returned; within 15 s the result is true only once a view exists.
         */
        private boolean isFresh(long now) {
            long diff = now - this.lastSeen;
            View signalView = this.signalView;
            boolean hasView = (signalView != null);
            if (diff > 15000L) {
                if (signalView != null) {
                    signalView.setVisibility(View.GONE);
                }
                return false;
            }
            return hasView;
        }

        /**
         * Custom View class that draws and displays signal strength and satellite ID.
         */
        public class SignalBarView extends View {
            public Paint paint = new Paint();
            /**
             * xdpi × 0.001 / 0.0254 equals xdpi / 25.4, the pixels per millimetre; xdpi 420 gives
             * about 16.5.
             */
            public float cm = getContext().getResources().getDisplayMetrics().xdpi * 0.001F / 0.0254F;

            public SignalBarView(Context context) {
                super(context);
            }

            @Override
            public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                // The desired size is 2 × and 8 × the bar width, for example 66 × 264 px for width
                // 33, then fitted to the spec by resolveSize.
                int w = this.resolveSize(SatelliteSignal.this.getBarWidth(SatelliteSignal.this) * 2, Integer.MAX_VALUE, widthMeasureSpec);
                int h = this.resolveSize(SatelliteSignal.this.getBarWidth(SatelliteSignal.this) * 8, Integer.MAX_VALUE, heightMeasureSpec);

                this.setMeasuredDimension(w, h);
            }

            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(h, w, oldh, oldw);
            }

            private int resolveSize(int desired, int max, int measureSpec) {
                // EXACTLY falls out of the switch and takes the spec size, and AT_MOST takes the
                // smaller of desired and spec size, e.g. min(66, 50) = 50; UNSPECIFIED and unknown
                // modes keep desired, since max is Integer.MAX_VALUE here.
                int mode = MeasureSpec.getMode(measureSpec);

                switch (mode) {
                    default:
                        return desired;
                    case MeasureSpec.AT_MOST:
                        desired = Math.min(desired, MeasureSpec.getSize(measureSpec));
                        desired = Math.min(desired, max);
                        return desired;
                    case MeasureSpec.UNSPECIFIED:
                        desired = Math.min(desired, max);
                        return desired;
                    case MeasureSpec.EXACTLY:
                }

                max = MeasureSpec.getSize(measureSpec);
                desired = max;

                return desired;
            }

            @Override
            public synchronized void onDraw(Canvas canvas) {
                super.onDraw(canvas);

                paint.setAntiAlias(true);
                paint.setColor(Color.BLACK);

                int width = this.getWidth();
                int height = this.getHeight();

                // A half-width of 1.5 mm, so the bar is 3 mm wide and centered in the view.
                float barWidth = cm * 1.5f;
                float line = height * 0.25f;
                float line3 = height * 0.5f;
                float line4 = height * 0.75f;
                canvas.drawLine(0, line, width, line, paint);
                canvas.drawLine(0, line3, width, line3, paint);
                canvas.drawLine(0, line4, width, line4, paint);
                float xLeft = (width / 2.0f) - barWidth;
                float xRight = (width / 2.0f) + barWidth;
                float yGroundBottom = line4 - 1.0f;
                // Height is proportional to SNR out of 50, measured from just above the 75% guide
                // toward the top: a view 264 px high has its base at 197, and SNR 25 puts the top
                // at 98.5.
                float yBarTop = yGroundBottom * (1 - SatelliteSignal.getSnr(SatelliteSignal.this) / 50.0F);
                // Keep at least a 1 pixel high bar when there is no signal
                if (yBarTop == yGroundBottom) {
                    yBarTop = yGroundBottom - 1.0f;
                }
                // Satellites used in the fix get a filled bar with a stroke border, and the others
                // only an outline in the fill color.
                if (SatelliteSignal.isInView(SatelliteSignal.this)) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(SatelliteSignal.this.getFillColor(SatelliteSignal.this));
                    canvas.drawRect(xLeft, yBarTop, xRight, yGroundBottom, paint);

                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(SatelliteSignal.this.getStrokeColor(SatelliteSignal.this));
                    canvas.drawRect(xLeft, yBarTop, xRight, yGroundBottom, paint);
                } else {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(SatelliteSignal.this.getFillColor(SatelliteSignal.this));
                    canvas.drawRect(xLeft, yBarTop, xRight, yGroundBottom, paint);
                }

                paint.setTextAlign(Paint.Align.CENTER);
                paint.setColor(SatelliteSignal.this.getFillColor(SatelliteSignal.this));
                // The PRN is printed centered near the bottom, below the 75% guide, in the fill
                // color.
                canvas.drawText(SatelliteSignal.this.getPrn(SatelliteSignal.this) + "", width / 2.0f, height * 0.95f + 2.0f, paint);
            }
        }

        public static void bindView(SatelliteSignal signal, ViewGroup vg, int fillColor, int strokeColor, int barWidth) {
            signal.bindView(vg, fillColor, strokeColor, barWidth);
        }

        public static void update(SatelliteSignal signal, SatelliteInfo satInfo) {
            signal.update(satInfo);
        }

        public static boolean isFresh(SatelliteSignal signal, long now) {
            return signal.isFresh(now);
        }

        public static boolean hideSignal(SatelliteSignal signal) {
            return signal.hide();
        }

        public static boolean isInView(SatelliteSignal signal) {
            return signal.inView ? true : false;
        }

        public static int getFillColor(SatelliteSignal signal) {
            return signal.fillColor;
        }

        public static int getStrokeColor(SatelliteSignal signal) {
            return signal.strokeColor;
        }

        public static int getPrn(SatelliteSignal signal) {
            return signal.prn;
        }

        public static int getBarWidth(SatelliteSignal signal) {
            return signal.barWidth;
        }

        public static float getSnr(SatelliteSignal signal) {
            return signal.snr;
        }
    }

}
