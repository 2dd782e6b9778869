package com.rallatra.patrol;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.apps.lifecycle.*;
import com.dranotix.android.MainActivity;
import com.dranotix.android.MainApplication;
import com.dranotix.android.SiteLogin;
import com.dranotix.android.patrol.PatrolCheckpointRecordDetailFragment;
import com.dranotix.android.patrol.PatrolCheckpointRecordFragment;
import com.dranotix.android.patrol.R;
import com.eldatec.aars.maps.Default3dMapProvider;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Regions, checkpoints, navigation and the emergency alarm, each from its button after a login. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // job 7 first: the checkpoint state is static, and overlays of earlier tests in the JVM stay
@Config(application = MainApplication.class)
public class PatrolRegionJobsTest {
    private StubServer server;
    private SiteLogin site;
    private ApiImplContext api;
    private MainActivity activity;
    private ShadowLocationManager gps;
    private long time = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        site = new SiteLogin(server = new StubServer(), Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        server.put("patrolRangers", new java.util.HashMap<>(Map.of("id", "09e17ed3-3528-4b7d-bb4c-c581a3b9bfaf", "label", "Ranger Li",
                "assignTo", "8339cf94-eaf5-47ad-9c09-224b046a47f1", "regions", java.util.List.of("5b1f0f5e-3f64-4c1e-9d0a-6d1c2f7c8a01"),
                "checkpoints", java.util.List.of("5b1f0f5e-3f64-4c1e-9d0a-6d1c2f7c8a02"))), null); // the test user's ranger row
        Application app = RuntimeEnvironment.getApplication();
        SiteLogin.filesOnDevice();
        gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity = site.startActivityThenLogin();
        api = activity.getApiContext();
        // the ranger's row, its regions and checkpoints come down with the first sync
        waitFor(() -> !rows(PatrolRanger.class).isEmpty() && !rows(PatrolRegion.class).isEmpty() && !rows(PatrolCheckpoint.class).isEmpty());
    }

    @After
    public void tearDown() throws Exception {
        site.stop();
    }

    private static void idle(long millis) {
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        } catch (RejectedExecutionException e) {
            // a push-queue retry the previous test's app left on the shared main looper; its executor is shut down
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        for (long end = System.currentTimeMillis() + 60_000; !(ok = done.getAsBoolean()) && System.currentTimeMillis() < end; Thread.sleep(50))
            idle(100);
        assertTrue("timed out", ok);
    }

    private <T extends Identifiable> List<T> rows(Class<T> type) {
        List<T> list = new ArrayList<>();
        EntityStore<T> store = BaseFragment.repository(api, type); // null for a moment while the site's rows are rewritten
        if (store != null) for (Iterator<T> it = store.get(api.getService(Query.class)); it.hasNext(); ) list.add(it.next());
        return list;
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.widget_frame);
    }

    /** The named button put in grid cell (1,1) of a map on the plain engine (its camera can be read), then pressed. */
    private Default3dMapProvider press(String button) {
        if (!(top() instanceof AbstractMapFragment)) activity.showMapFragment(false);
        idle(500);
        AbstractMapFragment map = (AbstractMapFragment) top();
        AbstractMapFragment.putGridButtonName(map.prefs, button, 1, 1, map.buttonAdapter.rows, map.buttonAdapter.columns);
        if (map.getDelegate() instanceof Default3dMapProvider) activity.showMapFragment(false);
        else api.getService(MapViewSelectorButton.class).onViewClick(map, null);
        idle(500);
        map = (AbstractMapFragment) top();
        InfoWindow item = map.buttonAdapter.getItem(map.buttonAdapter.columns + 1);
        assertEquals(button, BaseApplication.getImplName(item.getClass()));
        item.onViewClick(map, map.rootView);
        idle(500);
        return (Default3dMapProvider) map.getDelegate();
    }

    private void fix(double lon, double lat) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLongitude(lon);
        l.setLatitude(lat);
        l.setAccuracy(5);
        l.setTime(time += 6000);
        gps.simulateLocation(l);
        // the fix goes to the locator thread first; it hands it on to each listener's looper (here the main one)
        AbstractLocationThread locator = ((LocationProvider) api.getApi(LocationService.class)).gpsLocator;
        Looper looper = locator == null ? null : locator.getLooper();
        if (looper != null) shadowOf(looper).idle();
        idle(500);
    }

    private DialogBuilder dialog() {
        return (DialogBuilder) ShadowDialog.getLatestDialog();
    }

    @Test
    public void job5RegionEntryAndExitAreLogged() throws Exception {
        press("PatrolRegionRecorderMapViewButton"); // off (on by default)
        assertFalse(PatrolRegionRecorder.isEnabled(api));
        press("PatrolRegionRecorderMapViewButton"); // on again: the recorder reloads the ranger's regions
        fix(116.35, 39.95);
        fix(116.45, 39.95);
        waitFor(() -> rows(PatrolRegionRecord.class).size() == 2);
        waitFor(() -> server.records("patrolRegionRecords").size() == 2);
    }

    @Test
    public void job6ShowMyRegionCentresTheMap() throws Exception {
        Default3dMapProvider map = press("PatrolRangerRegionMapViewButton");
        waitFor(() -> Math.abs(map.longitude - 116.35) < 1e-6 && Math.abs(map.latitude - 39.95) < 1e-6);
    }

    @Test
    public void job07CheckpointOverlayChecksInAutomatically() throws Exception {
        press("PatrolCheckPointMapViewButton"); // off (on by default)
        assertFalse(CheckpointMapOverlayProducer.isOverlayVisible(api));
        press("PatrolCheckPointMapViewButton"); // on again
        waitFor(() -> CheckpointMapOverlayProducer.checkpointsByKey.size() == 1); // today's state of the checkpoint loaded
        waitFor(() -> { // an overlay checks fixes at most every 5 s from its start: the fix comes again until one is checked
            if (rows(PatrolCheckpointRecord.class).isEmpty()) fix(116.3503, 39.9501); // about 28 m from the checkpoint, inside its 50 m buffer
            return rows(PatrolCheckpointRecord.class).size() == 1;
        });
        waitFor(() -> server.records("patrolCheckpointRecords").size() == 1);
    }

    private PatrolCheckpointRecordDetailFragment openCheckpoint() throws Exception {
        press("PatrolCheckPointOverMainMapButton");
        waitFor(() -> top() instanceof PatrolCheckpointRecordFragment
                && ((PatrolCheckpointRecordFragment) top()).recyclerView.getChildCount() == 1);
        ((PatrolCheckpointRecordFragment) top()).recyclerView.getChildAt(0).performClick();
        idle(500);
        return (PatrolCheckpointRecordDetailFragment) top();
    }

    @Test
    public void job8CheckInFromTheCheckpointScreens() throws Exception {
        press("PatrolCheckPointMapViewButton"); // the overlay off, so only the screen checks in
        PatrolCheckpointRecordDetailFragment detail = openCheckpoint();
        fix(116.3502, 39.95); // about 17 m from the checkpoint, inside its 50 m buffer
        waitFor(() -> api.getApi(LocationService.class).getLastKnownLocation() != null);
        detail.getView().findViewById(R.id.checkpoint_check).performClick();
        idle(500);
        assertEquals(activity.getString(R.string.app_check_success_msg1), shadowOf((AlertDialog) dialog()).getMessage().toString());
        // at least: an overlay an earlier test's app left running may check in too (its checkpoint state is static)
        assertFalse(rows(PatrolCheckpointRecord.class).isEmpty());
        dialog().getButton(BUTTON_POSITIVE).performClick();
        waitFor(() -> !server.records("patrolCheckpointRecords").isEmpty());
    }

    @Test
    public void job9NavigateToACheckpointAndStop() throws Exception {
        openCheckpoint().getView().findViewById(R.id.entity_navigator).performClick();
        idle(500);
        TrackingController navigator = api.getApi(TrackingController.class);
        assertEquals(2, navigator.getStatus());
        fix(116.36, 39.95);
        press("NavigatorMapButton");
        assertEquals(0, navigator.getStatus());
    }

    @Test
    public void job10EmergencyAlarmNotifiesWhileOn() throws Exception {
        activity.showMapFragment(false);
        idle(500);
        // the grid never shows this button (isAuthorized() is false): pressed as the grid would
        api.getApiByName("EmergencyAlarmMapButton", InfoWindow.class).onViewClick((AbstractMapFragment) top(), null);
        idle(500);
        dialog().getButton(BUTTON_POSITIVE).performClick();
        idle(500);
        shadowOf(PatrolCheckPointHandler.getInstance().thread.getLooper()).idleFor(Duration.ofSeconds(251));
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).getNotification(5204) != null);
    }
}
