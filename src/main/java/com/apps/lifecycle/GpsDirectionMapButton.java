/*
 * Map info-window button that shows GNSS signal strength and opens the satellite screen on click.
 * While the view is shown, the button loads one icon per signal level, registers a status callback
 * on the GnssLocationManager and starts it. SignalRefreshTask then asks that manager for a
 * location refresh every 500 ms. Status callbacks set signalLevel, which notifies observers only
 * on change, and getBitmap returns the icon for the current level. Hiding the view unregisters the
 * callback, stops the manager and cancels the task.
 */
package com.apps.lifecycle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.eldatec.aars.gnss.GnssLocationManager;
import com.eldatec.aars.gnss.GnssStatusCallback;
import com.dranotix.android.gnss.LocatorSatelliteFragment;
import com.dranotix.android.gnss.R;
import com.dranotix.view.GpsPanView;

import java.util.HashMap;
import java.util.Map;

@ApiImpl(api = InfoWindow.class, name = "GPSButtonMapper2Direction")
public class GpsDirectionMapButton extends ViewEventAdapter {
    /**
     * An average SNR at or below this value is weak, level 1.
     */
    public int level1Threshold = 4;
    /**
     * An average SNR above level1Threshold and at or below this value is medium, level 2; anything
     * above it is strong, level 3.
     */
    public int level2Threshold = 7;
    /**
     * Current level from -1 to 3, as listed in loadLevelIcons; it starts at -1.
     */
    public int signalLevel = -1;
    @SuppressLint("UseSparseArrays")
    public Map<Integer, Bitmap> levelBitmaps = new HashMap<>(5);
    public GnssLocationManager locator;
    public SignalRefreshTask refreshTask;
    /**
     * Maps status events to levels: satellite status to 1..3 by SNR, location fallback to 0 and
     * stop to -1. First fix and start leave the level unchanged.
     */
    public GnssStatusCallback listener = new GnssStatusCallback() {
        @Override
        public void onFirstFix() {
        }

        @Override
        public void onSatelliteStatus(int averageSNR, int usedInFix) {
            GpsDirectionMapButton.applySignalChange(GpsDirectionMapButton.this, averageSNR, usedInFix);
        }

        @Override
        public void onLocationFallback() {
            GpsDirectionMapButton.applySignalLevel(GpsDirectionMapButton.this, 0);
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onStop() {
            GpsDirectionMapButton.applySignalLevel(GpsDirectionMapButton.this, -1);
        }
    };

    @Override
    public void onViewClick(MapContainer container, View view) {
        // The tip is shown before the satellite screen opens with pan position 0.
        Toast.makeText(view.getContext(), getString(R.string.GPS_map_button_label_tip), Toast.LENGTH_SHORT).show();
        Fragment fragment = container.getFragment();
        GpsPanView.savePanPosition(fragment.getActivity(), 0);
        AbstractApiFragment.loadFragment(fragment, new LocatorSatelliteFragment(), true);
    }

    /**
     * Renders a drawable at its intrinsic size. ARGB_8888 keeps transparency for non-opaque
     * drawables, and RGB_565 is used for opaque ones.
     */
    private Bitmap toBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();   // 取 drawable 的长宽
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);  // 建立对应 bitmap 的画布
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);               // 把 drawable 内容画到画布中
        return bitmap;
    }

    private void setSignalLevel(int level) {
        // Repeated levels return early so that observers only hear about real changes.
        if (level == signalLevel) return;
        signalLevel = level;
        setChanged();
        notifyObservers();
    }

    private void onSignalChanged(int averageSNR, int usedInFix) {
        // With the default thresholds, an average SNR of 6 is above 4 and at most 7, which gives
        // level 2; 8 gives level 3. usedInFix does not affect the level.
        setSignalLevel(averageSNR <= level1Threshold ? 1 : (averageSNR <= level2Threshold ? 2 : 3));
    }

    private void loadLevelIcons(Resources resources) {
        // 状态级：-1.未打开，0.无信号，1.弱，2.中，3.强
        levelBitmaps.put(-1, toBitmap(resources.getDrawable(R.drawable.ic_gps__1_24dp)));
        levelBitmaps.put(0, toBitmap(resources.getDrawable(R.drawable.ic_gps_0_24dp)));
        levelBitmaps.put(1, toBitmap(resources.getDrawable(R.drawable.ic_gps_1_24dp)));
        levelBitmaps.put(2, toBitmap(resources.getDrawable(R.drawable.ic_gps_2_24dp)));
        levelBitmaps.put(3, toBitmap(resources.getDrawable(R.drawable.ic_gps_3_24dp)));
    }

    /**
     * Static bridges through which the status callback changes this button's level.
     */
    public static void applySignalLevel(GpsDirectionMapButton that, int level) {
        that.setSignalLevel(level);
    }

    public static void applySignalChange(GpsDirectionMapButton that, int averageSNR, int usedInFix) {
        that.onSignalChanged(averageSNR, usedInFix);
    }

    /**
     * Returns without loading icons or starting the locator if the fragment has no context or
     * resources. The locator is bound only when the LocationService in use is a
     * GnssLocationManager.
     */
    private void bindLocator(MapContainer container) {
        final Context context = container.getFragment().getContext();
        if (context == null) return;
        Resources resources = context.getResources();
        if (resources == null) return;
        // Icons are decoded again on each show, replacing the previous map entries.
        loadLevelIcons(resources);
        LocationService subLocator = this.mApiImplContext.getApi(LocationService.class);
        if (subLocator instanceof GnssLocationManager) {
            locator = (GnssLocationManager) subLocator;
            locator.addListener(listener);
            locator.start();
        }
    }

    @Override
    public Bitmap getBitmap() {
        return levelBitmaps.get(signalLevel);
    }

    @Override
    public String getLabel() {
        return getString(R.string.GPS_map_button_label);
    }

    @Override
    public String getName() {
        return "GPSButtonMapper2Direction";
    }

    @Override
    public String getToolTip() {
        return getString(R.string.GPS_map_button_label_tip);
    }

    @Override
    public void onViewHide(MapContainer container, View view) {
        super.onViewHide(container, view);
        if (locator != null) {
            locator.removeListener(listener);
            locator.stop();
        }
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    @Override
    public void onViewShow(MapContainer container, View view) {
        super.onViewShow(container, view);
        bindLocator(container);
        // Clears a task left over from an earlier show so that only one refresh loop is queued.
        if (refreshTask != null) {
            view.removeCallbacks(refreshTask);
            refreshTask = null;
        }
        view.post(refreshTask = new SignalRefreshTask(view));
    }

    public class SignalRefreshTask implements Runnable {
        public View view;

        public SignalRefreshTask(View view) {
            this.view = view;
        }

        public void cancel() {
            if (view != null) view.removeCallbacks(this);
        }

        @Override
        public void run() {
            // Reads the locator on each run, so the loop does nothing until bindLocator has found
            // a GnssLocationManager.
            if (getLocator(GpsDirectionMapButton.this) != null)
                getLocator(GpsDirectionMapButton.this).refreshLocation();
            // Reschedules itself every 500 ms until cancel removes it from the view.
            if (view != null) view.postDelayed(this, 500);
        }
    }

    public static GnssLocationManager getLocator(GpsDirectionMapButton that) {
        return that.locator;
    }
}
