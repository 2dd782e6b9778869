package com.dranotix.android.patrol;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;
import android.widget.TextView;

import com.apps.lifecycle.*;
import com.rallatra.patrol.PatrolController;
import com.rallatra.patrol.PatrolMeasurement;
import com.rallatra.patrol.PatrolMeasurementCollector;

import org.junit.Test;
import org.locationtech.jts.geom.Coordinate;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

/** An area measured by walking from the map's measure start/stop button, with its area rules. One test:
 *  the class runs in its own JVM, and only its first test's map is sure to show the user's scoped buttons. */
public class PatrolMeasureJobsTest extends SiteJobsTestBase {
    static final String BUTTON = "PatrolMeasurementStartStopMapViewButton";

    @Override
    void seed() {
        device();
    }

    PatrolController measurer() {
        return api.getApi(PatrolController.class);
    }

    /** A fix, sent again until it is the collector's newest point (a fix reaching a locator thread that is being replaced
     *  is lost, and the new thread may hand the previous fix on again). */
    void walkTo(double lon, double lat) throws Exception {
        for (int i = 0; !newestPointIs(lon, lat); i++, Thread.sleep(200)) {
            assertTrue("fix not collected", i < 1500);
            fix(lon, lat, 1.5f, 4);
        }
    }

    boolean newestPointIs(double lon, double lat) {
        List<Coordinate> points = PatrolMeasurementCollector.getCollector((PatrolMeasurementCollector) measurer()).getPoints();
        Coordinate last = points.isEmpty() ? null : points.get(points.size() - 1);
        return last != null && last.x == lon && last.y == lat;
    }

    /** Start pressed, the label given in its popup, a square of the given side (m) walked, stop pressed: the area dialog. */
    DialogBuilder measure(double side) throws Exception {
        press(BUTTON);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((TextView) popup.getContentView().findViewById(R.id.pop_info_label)).setText("stand " + side);
        popup.getContentView().findViewById(R.id.pop_info_start).performClick();
        waitFor(() -> measurer().getStatus() == PatrolController.PatrolStatus.STARTED);
        double dLat = side / 111195.0, dLon = dLat / Math.cos(Math.toRadians(39.96));
        for (double[] c : new double[][]{{0, 0}, {dLon, 0}, {dLon, dLat}, {0, dLat}}) walkTo(116.36 + c[0], 39.96 + c[1]);
        press(BUTTON);
        return (DialogBuilder) ShadowDialog.getLatestDialog();
    }

    String message(DialogBuilder d) {
        return shadowOf(d).getMessage().toString();
    }

    /** Up to 1 m² is invalid (continue or discard only), up to 100 m² too small; a larger area is stored and uploaded. */
    @Test
    public void measuresAnAreaByWalking() throws Exception {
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
