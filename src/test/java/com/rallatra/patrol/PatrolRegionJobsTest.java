package com.rallatra.patrol;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.apps.lifecycle.*;
import com.dranotix.android.MainActivity;
import com.dranotix.android.MainApplication;
import com.dranotix.android.MainService;
import com.dranotix.android.patrol.PatrolCheckpointRecordDetailFragment;
import com.dranotix.android.patrol.PatrolCheckpointRecordFragment;
import com.dranotix.android.patrol.R;
import com.eldatec.aars.maps.Default3dMapProvider;
import com.eldatec.aars.messaging.MnsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8, jobs 5-10: regions, checkpoints, navigation and the emergency alarm, each from its button after a login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class PatrolRegionJobsTest {
    private StubServer server;
    private ApiImplContext api;
    private MainActivity activity;
    private ServiceController<MainService> service;
    private ShadowLocationManager gps;
    private long time = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        String base = server.start(0);
        server.put("patrolRangers", new java.util.HashMap<>(Map.of("id", "09e17ed3-3528-4b7d-bb4c-c581a3b9bfaf", "label", "Ranger Li",
                "assignTo", "8339cf94-eaf5-47ad-9c09-224b046a47f1", "regions", java.util.List.of("5b1f0f5e-3f64-4c1e-9d0a-6d1c2f7c8a01"),
                "checkpoints", java.util.List.of("5b1f0f5e-3f64-4c1e-9d0a-6d1c2f7c8a02"))), null); // the test user's ranger row
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("single.sign.on.server", base + "/sso");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("SP_IS_FIRST_ENTER_APP", true).commit();
        File files = new File("/data/data/" + app.getPackageName() + "/files"); // the locator checks it runs on a device
        assertTrue(files.isDirectory() || files.mkdirs());
        ReflectionHelpers.setField(app.getBaseContext(), "mFilesDir", files);
        gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        service = Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        api = activity.getApiContext();
        AuthManager auth = api.getApi(AuthManager.class);
        auth.login("ranger", "ranger123", null, false);
        waitFor(() -> auth.getResult() != null && auth.getResult().getHeaders() != null && !auth.getResult().getHeaders().isEmpty());
        Map.Entry<String, String> site = auth.getResult().getHeaders().entrySet().iterator().next();
        auth.login("ranger", site.getValue(), site.getKey());
        waitFor(() -> auth.getRequest() != null && auth.getRequest().getUserId() != null && auth.getRequest().error() == ErrorCode.SUCCEEDED);
        // the ranger's row, then its regions and checkpoints, come down with the first sync
        waitFor(() -> !rows(PatrolRegion.class).isEmpty() && !rows(PatrolCheckpoint.class).isEmpty());
        Thread.sleep(3100); // the access voter rereads the user's scopes at most every 3 s
    }

    @After
    public void tearDown() throws Exception {
        service.destroy();
        ((MnsManager) api.getApi(EntityStore2.class)).stopQueue();
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        app.executor.shutdownNow();
        app.executor.awaitTermination(10, TimeUnit.SECONDS);
        server.stop();
    }

    private static void idle(long millis) {
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        } catch (RejectedExecutionException e) {
            // a push-queue retry the previous test's app left on the shared main looper; its executor is shut down
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle(100);
            Thread.sleep(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private <T extends Identifiable> List<T> rows(Class<T> type) {
        List<T> list = new ArrayList<>();
        for (Iterator<T> it = BaseFragment.repository(api, type).get(api.getService(Query.class)); it.hasNext(); ) list.add(it.next());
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
        idle(500);
    }

    private DialogBuilder dialog() {
        return (DialogBuilder) ShadowDialog.getLatestDialog();
    }

    @Test
    public void job6ShowMyRegionCentresTheMap() throws Exception {
        Default3dMapProvider map = press("PatrolRangerRegionMapViewButton");
        waitFor(() -> Math.abs(map.longitude - 116.35) < 1e-6 && Math.abs(map.latitude - 39.95) < 1e-6);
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
        assertEquals(1, rows(PatrolCheckpointRecord.class).size());
        dialog().getButton(BUTTON_POSITIVE).performClick();
        waitFor(() -> server.records("patrolCheckpointRecords").size() == 1);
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
