package com.dranotix.android.patrol;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.apps.lifecycle.*;
import com.eldatec.aars.maps.Default3dMapProvider;
import com.rallatra.patrol.PatrolController;
import com.rallatra.patrol.PatrolMeasurement;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.*;

/** Issue 8, job 4: an area measured by walking from the map's measure start/stop button, with its area rules. One test:
 *  the class runs in its own JVM, and only its first test's map is sure to show the user's scoped buttons. */
public class PatrolMeasureJobsTest extends SiteJobsTestBase {
    static final String BUTTON = "PatrolMeasurementStartStopMapViewButton";
    private ShadowLocationManager gps;
    private long time = System.currentTimeMillis() - 120_000;

    /** A device: location allowed, GPS on, the app's files where the locator checks for them. */
    @Override
    void seed() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        File files = new File("/data/data/" + app.getPackageName() + "/files");
        assertTrue(files.isDirectory() || files.mkdirs());
        ReflectionHelpers.setField(app.getBaseContext(), "mFilesDir", files);
        gps = shadowOf(app.getSystemService(LocationManager.class));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** The button put in grid cell (1,1) as the long-press chooser stores it, on the plain map engine; its cell pressed. */
    void press() throws Exception {
        for (int i = 0; i < 40; i++, Thread.sleep(500)) {
            if (!(top() instanceof AbstractMapFragment)) activity.showMapFragment(false);
            idle();
            AbstractMapFragment map = (AbstractMapFragment) top();
            AbstractMapFragment.putGridButtonName(map.prefs, BUTTON, 1, 1, map.buttonAdapter.rows, map.buttonAdapter.columns);
            if (map.getDelegate() instanceof Default3dMapProvider) activity.showMapFragment(false);
            else api.getService(MapViewSelectorButton.class).onViewClick(map, null);
            idle();
            for (AbstractMapFragment.MapButtonView b : views(((AbstractMapFragment) top()).rootView, AbstractMapFragment.MapButtonView.class))
                if (b.item != null && BUTTON.equals(BaseApplication.getImplName(b.item.getClass()))) {
                    b.icon.performClick();
                    idle();
                    return;
                }
        }
        throw new AssertionError("no map button " + BUTTON);
    }

    PatrolController measurer() {
        return api.getApi(PatrolController.class);
    }

    /** A fix, sent again until the collector has a new point (a fix reaching a locator thread that is being replaced is lost). */
    void walkTo(double lon, double lat) throws Exception {
        int before = measurer().getProgress();
        for (int i = 0; measurer().getProgress() == before; i++, Thread.sleep(200)) {
            assertTrue("fix not collected", i < 30);
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLongitude(lon);
            l.setLatitude(lat);
            l.setAccuracy(3);
            l.setSpeed(1.5f);
            l.setTime(time += 4000);
            gps.simulateLocation(l);
            AbstractLocationThread locator = ((LocationProvider) api.getApi(LocationService.class)).gpsLocator;
            Looper looper = locator == null ? null : locator.getLooper();
            try {
                if (looper != null) shadowOf(looper).idle();
            } catch (IllegalStateException quitting) { // replaced when the last listener left
            }
            idle();
        }
    }

    /** Start pressed, the label given in its popup, a square of the given side (m) walked, stop pressed: the area dialog. */
    DialogBuilder measure(double side) throws Exception {
        press();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((TextView) popup.getContentView().findViewById(R.id.pop_info_label)).setText("stand " + side);
        popup.getContentView().findViewById(R.id.pop_info_start).performClick();
        waitFor(() -> measurer().getStatus() == PatrolController.PatrolStatus.STARTED);
        double dLat = side / 111195.0, dLon = dLat / Math.cos(Math.toRadians(39.96));
        for (double[] c : new double[][]{{0, 0}, {dLon, 0}, {dLon, dLat}, {0, dLat}}) walkTo(116.36 + c[0], 39.96 + c[1]);
        press();
        return (DialogBuilder) ShadowDialog.getLatestDialog();
    }

    String message(DialogBuilder d) {
        return shadowOf(d).getMessage().toString();
    }

    /** Up to 1 m² is invalid (continue or discard only), up to 100 m² too small; a larger area is stored and uploaded. */
    @Test
    public void job4MeasuresAnAreaByWalking() throws Exception {
        DialogBuilder d = measure(0.5);
        assertTrue(message(d), message(d).contains(activity.getString(R.string.AreaInvalidTips)));
        assertEquals(activity.getString(R.string.LoseMeasureArea), d.getButton(BUTTON_NEGATIVE).getText().toString());
        d.getButton(BUTTON_NEGATIVE).performClick();
        waitFor(() -> measurer().getStatus() == PatrolController.PatrolStatus.IDLE);
        d = measure(7);
        assertTrue(message(d), message(d).contains(activity.getString(R.string.AreaTooSmallTips)));
        d.getButton(BUTTON_NEUTRAL).performClick();
        waitFor(() -> measurer().getStatus() == PatrolController.PatrolStatus.IDLE);
        d = measure(20);
        assertFalse(message(d), message(d).contains(activity.getString(R.string.AreaTooSmallTips)));
        assertEquals(activity.getString(R.string.SureToUploadArea), d.getButton(BUTTON_POSITIVE).getText().toString());
        d.getButton(BUTTON_POSITIVE).performClick();
        idle();
        List<PatrolMeasurement> rows = new ArrayList<>();
        BaseFragment.repository(api, PatrolMeasurement.class).get(api.getService(Query.class)).forEachRemaining(rows::add);
        assertEquals(1, rows.size());
        assertEquals("stand 20.0", rows.get(0).recordNo);
        waitFor(() -> serverHas("patrolMeasurements", "label", "stand 20.0"));
        assertEquals(1, server.records("patrolMeasurements").size());
        assertEquals(400, ((Number) server.records("patrolMeasurements").get(0).get("area")).doubleValue(), 10);
    }
}
