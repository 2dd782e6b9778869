/*
 * Arranges four gauge views (a sky plot, a compass, a speedometer and a clock) so that one fills
 * the panel and the other three sit as squares in the top-right, bottom-left and bottom-right
 * corners, with a text panel along the top edge listing the fix state and the GNSS systems
 * reported so far. Tapping a corner view calls selectPanPosition, which reorders panViews, stores
 * the centered index under "PanPosCenter" and recomputes layout params in layoutPanViews. Location
 * callbacks and GNSS status events are posted through the shared static uiHandler before they
 * change any TextView. Listeners are registered in onAttachedToWindow and removed in
 * onDetachedFromWindow.
 */
package com.dranotix.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldatec.aars.gnss.GnssStatusManager;
import com.apps.lifecycle.ClockView;
import com.apps.lifecycle.SpeedometerView;
import com.apps.lifecycle.PermissionChecker;
import com.dranotix.android.gnss.R;

/**
 * Panel that shows one of four views in the center and the other three in the corners,
 * with the GNSS fix status and the started GNSS systems listed on top.
 */
public class GpsPanView extends RelativeLayout {
    /**
     * TextViews of the text panel keyed by line: key 0 is the fix-status line created in
     * initComponents, and keys 2 to 5 are GNSS system lines added by addLine (line index plus
     * one).
     */
    public final SparseArray<TextView> textViews = new SparseArray<>();
    /**
     * Static and reassigned by every constructor with a Handler on the constructing thread's
     * Looper, so all panels post to the one created last.
     */
    public static Handler uiHandler;
    public final GnssStatusManager gnssHelper;
    public LinearLayout textPanel;
    /**
     * Slot 0 holds the centered view and slots 1 to 3 the top-right, bottom-left and bottom-right
     * corners; selectPanPosition fills all four and layoutPanViews sizes them by slot.
     */
    public View[] panViews;
    public View skyView;
    public View compassView;
    public View clockView;
    public View speedometerView;
    /**
     * String resource of the fix line currently shown; updateFixText compares against it so the
     * text is rewritten only when it changes.
     */
    public int fixStatusId = R.string.GpsNotFixed;
    public SharedPreferences prefs;
    public final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Only these two flags are read here; the Location object itself is not handed to the
            // posted runnable.
            final boolean hasAccuracy = location.hasAccuracy();
            final boolean hasAltitude = location.hasAltitude();
            getUiHandler().post(() -> notifyFixChanged(hasAccuracy, hasAltitude));
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        private void notifyFixChanged(boolean hasAccuracy, boolean hasAltitude) {
            updateFixStatus(GpsPanView.this, hasAccuracy, hasAltitude);
        }
    };
    public final LocationManager locationManager;
    /**
     * Status events are turned into GNSS system lines by showGnssSystem.
     */
    public final GpsStatus.Listener gpsStatusListener = this::showGnssSystem;

    public GpsPanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // All four slots start null; selectPanPosition relies on slot 0 being null to tell the
        // first restore apart from a user tap.
        this.panViews = new View[]{null, null, null, null};
        uiHandler = new Handler();

        Context ctx = context.getApplicationContext();
        this.gnssHelper = GnssStatusManager.getInstance(ctx);
        this.locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        initComponents(context);
    }

    public static Handler getUiHandler() {
        return uiHandler;
    }

    /**
     * Initializes all components (text panel + views).
     */
    private void initComponents(Context context) {
        // Text panel
        textPanel = new LinearLayout(context);
        textPanel.setOrientation(LinearLayout.VERTICAL);
        textPanel.setPadding(10, 10, 0, 0);
        // Fix-status line, which starts with the not-fixed text because fixStatusId starts at
        // GpsNotFixed.
        TextView textView = new TextView(getContext());
        textView.setSingleLine();
        textView.setText(getStateString(fixStatusId));
        textViews.put(0x00, textView);
        this.textPanel.addView(textView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Added first, so the gauge views added afterwards are drawn above it.
        addView(textPanel, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Sky view
        skyView = new GpsSkyView(context, null);
        addView(skyView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Compass view
        compassView = new GpsCompassView(context, null);
        addView(compassView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        speedometerView = new SpeedometerView(context);
        addView(speedometerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        clockView = new ClockView(context);
        addView(clockView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Click handling — 4 Aux views cycle through center, one at a time
        skyView.setOnClickListener(this::toggleSkyView);
        compassView.setOnClickListener(this::toggleCompassView);
        speedometerView.setOnClickListener(this::toggleSpeedometerView);
        clockView.setOnClickListener(this::toggleClockView);

        // Restore saved center position
        prefs = context.getSharedPreferences("PanView", Context.MODE_PRIVATE);
        // Any stored value other than 0, 1 or 2 selects the clock-centered default branch.
        int centerPos = prefs.getInt("PanPosCenter", 0);
        // All four views and prefs exist by now, which selectPanPosition needs because it
        // dereferences every slot it fills.
        selectPanPosition(centerPos);
    }

    /**
     * Returns the text of the given string resource.
     */
    private String getStateString(int statusId) {
        return getContext().getString(statusId);
    }

    /**
     * Posts adding a text line for a GNSS system.
     *
     * @param index       Index of the GNSS system line.
     * @param stringResId The string resource identifier.
     * @param color       Color of the text.
     */
    private void postAddLine(int index, int stringResId, int color) {
        uiHandler.post(() -> addLine(index, stringResId, color));
    }

    /**
     * Saves the given center position to SharedPreferences.
     */
    public static void savePanPosition(Context context, int position) {
        // Uses the same preferences file and key that initComponents reads and selectPanPosition
        // writes, so a value stored here picks the centered view of the next panel built.
        SharedPreferences prefs = context.getSharedPreferences("PanView", Context.MODE_PRIVATE);
        prefs.edit().putInt("PanPosCenter", position).apply();
    }

    /**
     * Tapping a corner view brings it to the center. When the view is already centered, the next
     * view in the order sky, compass, speedometer, clock takes its place.
     */
    private void toggleSkyView(View skyView) {
        if (this.panViews[0] != this.skyView) {
            selectPanPosition(0);
        } else {
            selectPanPosition(1);
        }
    }

    /**
     * Called from the location listener's posted runnable; it sets TextView text, so it has to run
     * on the thread that owns the views.
     */
    public static void updateFixStatus(GpsPanView panView, boolean hasAccuracy, boolean hasAltitude) {
        panView.updateFixText(hasAccuracy, hasAltitude);
    }

    private void updateFixText(boolean hasAccuracy, boolean hasAltitude) {
        // Accuracy plus altitude gives the 3D text, accuracy alone gives the 2D text, and no
        // accuracy gives the not-fixed text; each branch returns early when that text is already
        // shown.
        if (hasAccuracy) {
            if (hasAltitude) {
                if (this.fixStatusId == R.string.Gps3DFixed) {
                    return;
                }
                this.fixStatusId = R.string.Gps3DFixed;
            } else {
                if (this.fixStatusId == R.string.Gps2DFixed) {
                    return;
                }
                this.fixStatusId = R.string.Gps2DFixed;
            }
        } else if (this.fixStatusId == R.string.GpsNotFixed) {
            return;
        } else {
            this.fixStatusId = R.string.GpsNotFixed;
        }
        // Key 0 holds the fix line created in initComponents.
        TextView t = this.textViews.get(0x00);
        t.setText(getStateString(this.fixStatusId));
    }

    private void layoutPanViews() {
        // The centered view fills the panel with zero margins, even before the panel has a size.
        int centerLeft = 0, centerTop = 0;
        View centerView = this.panViews[0];
        if (centerView != null) {
            RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            centerParams.leftMargin = centerLeft;
            centerParams.topMargin = centerTop;
            centerView.setLayoutParams(centerParams);
        }

        int width = getWidth();
        int height = getHeight();
        // Before the first measure, width and height are 0, so only the center view is placed;
        // onSizeChanged runs this again once a size is known.
        if (width != 0 && height != 0) {
            // Corner views are sized from the gap between the diagonal and the shorter side
            int minSide = width < height ? width : height;
            float diagonal = (float) Math.sqrt(height * height + width * width);
            // Example 1080×1920: the diagonal is about 2202.9, so ratio = (2202.9 − 1080) / 2202.9
            // / 2 ≈ 0.2549, giving cornerWidth 275, cornerHeight 489 and cornerSize 275.
            float cornerRatio = (diagonal - minSide) / diagonal / 2.0F;
            int cornerWidth = (int) (width * cornerRatio);
            int cornerHeight = (int) (height * cornerRatio);
            int cornerSize = cornerWidth < cornerHeight ? cornerWidth : cornerHeight;

            // Corners are squares of cornerSize; in the example the top-right one starts at x 805,
            // y 214 (489 − 275), so its bottom edge lines up with cornerHeight.
            int rightTopLeft = width - cornerWidth, rightTopTop = cornerHeight - cornerSize;
            View rightTopView = this.panViews[1];
            if (rightTopView != null) {
                RelativeLayout.LayoutParams rightTopParams = new RelativeLayout.LayoutParams(cornerSize, cornerSize);
                rightTopParams.leftMargin = rightTopLeft;
                rightTopParams.topMargin = rightTopTop;
                rightTopView.setLayoutParams(rightTopParams);
            }

            // The left offset is cornerWidth − cornerSize, which is 0 in the portrait example, and
            // the top is height − cornerHeight, which is 1431.
            int leftBottomLeft = cornerWidth - cornerSize, leftBottomTop = height - cornerHeight;
            View leftBottomView = this.panViews[2];
            if (leftBottomView != null) {
                RelativeLayout.LayoutParams leftBottomParams = new RelativeLayout.LayoutParams(cornerSize, cornerSize);
                leftBottomParams.leftMargin = leftBottomLeft;
                leftBottomParams.topMargin = leftBottomTop;
                leftBottomView.setLayoutParams(leftBottomParams);
            }

            // Same left as the top-right view and same top as the bottom-left one: x 805, y 1431
            // in the example.
            int rightBottomLeft = width - cornerWidth, rightBottomTop = height - cornerHeight;
            View rightBottomView = this.panViews[3];
            if (rightBottomView != null) {
                RelativeLayout.LayoutParams rightBottomParams = new RelativeLayout.LayoutParams(cornerSize, cornerSize);
                rightBottomParams.leftMargin = rightBottomLeft;
                rightBottomParams.topMargin = rightBottomTop;
                rightBottomView.setLayoutParams(rightBottomParams);
            }
        }

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Delay layout until the system processes the size change
        uiHandler.post(this::layoutPanViews);
    }

    /**
     * Events 100 to 103 each map to one line index, string and color, and any other event value is
     * ignored; the line is added through uiHandler rather than directly.
     */
    private void showGnssSystem(int event) {
        switch (event) {
            case 100:
                postAddLine(0x01, R.string.LocationManagerGps, Color.GREEN);
                break;
            case 103:
                postAddLine(0x02, R.string.LocationManagerGns, Color.CYAN);
                break;
            case 102:
                postAddLine(0x03, R.string.LocationManagerGls, Color.BLUE);
                break;
            case 101:
                postAddLine(0x04, R.string.LocationManagerBds, 0xFFE8CA1E);
                break;
        }
    }

    private void addLine(int index, int resId, int color) {
        // Offset by one so that line indexes 1 to 4 become keys 2 to 5 and stay clear of key 0,
        // the fix line; event 103, for example, gives index 2 and key 3.
        int key = index + 1;
        // A repeated event for a system that is already listed leaves the panel unchanged.
        if (this.textViews.get(key) != null) {
            return;
        }

        TextView textView = new TextView(getContext());
        textView.setText(getContext().getString(resId));
        textView.setTextColor(color);

        this.textPanel.addView(textView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.textViews.put(key, textView);
    }

    private void toggleCompassView(View compassView) {
        // When the compass is not centered, index 1 brings it to the center; when it already is,
        // index 2 hands the center to the speedometer.
        selectPanPosition(this.panViews[0] != this.compassView ? 1 : 2);
    }

    private void selectPanPosition(int position) {
        // Nothing is centered yet while the saved position is being restored, so it is not saved again
        if (this.panViews[0] != null) {
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putInt("PanPosCenter", position).apply();
        }

        // Each case fills all four slots with different views, so no view appears twice.
        switch (position) {
            case 0:
                // Sky centers, others around
                this.panViews[0] = this.skyView;
                this.panViews[1] = this.clockView;
                this.panViews[2] = this.compassView;
                this.panViews[3] = this.speedometerView;
                break;
            case 1:
                // Compass centers
                this.panViews[0] = this.compassView;
                this.panViews[1] = this.skyView;
                this.panViews[2] = this.speedometerView;
                this.panViews[3] = this.clockView;
                break;
            case 2:
                // Speedometer centers
                this.panViews[0] = this.speedometerView;
                this.panViews[1] = this.compassView;
                this.panViews[2] = this.clockView;
                this.panViews[3] = this.skyView;
                break;
            default:
                // Clock centers, others around
                this.panViews[0] = this.clockView;
                this.panViews[1] = this.speedometerView;
                this.panViews[2] = this.skyView;
                this.panViews[3] = this.compassView;
                break;
        }
        // Only the corner views are marked clickable; the centered view is set non-clickable after
        // its click listener was attached.
        this.panViews[0].setClickable(false);
        this.panViews[1].setClickable(true);
        this.panViews[2].setClickable(true);
        this.panViews[3].setClickable(true);
        // Applies the new slot order at once; when called from the constructor the size is still 0
        // and only the center view is placed.
        layoutPanViews();
    }

    private void toggleSpeedometerView(View v) {
        selectPanPosition(this.panViews[0] != this.speedometerView ? 2 : 3);
    }

    private void toggleClockView(View v) {
        if (panViews[0] != clockView) {
            selectPanPosition(3);
        } else {
            selectPanPosition(0);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The status listener is added whatever the permission, so system lines can appear even
        // when fix updates are not requested.
        this.gnssHelper.addGpsStatusListener(this.gpsStatusListener);

        Context context = this.getContext().getApplicationContext();
        // Fine permission enables updates. Without it, only the status listener is registered and
        // the fix line keeps its current text.
        if (PermissionChecker.checkPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            // A minimum time of 0 ms and a minimum distance of 0 m ask the GPS provider for every
            // fix it produces.
            this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f,
                    this.locationListener);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Both registrations made on attach are undone here, before the view leaves the window.
        this.locationManager.removeUpdates(this.locationListener);
        this.gnssHelper.removeGpsStatusListener(this.gpsStatusListener);
        super.onDetachedFromWindow();
    }

}
