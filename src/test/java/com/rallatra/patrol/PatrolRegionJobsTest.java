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
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.apps.lifecycle.*;
import com.dranotix.android.MainActivity;
import com.dranotix.android.MainApplication;
import com.dranotix.android.SiteLogin;
import com.dranotix.android.patrol.PatrolCheckpointRecordDetailFragment;
import com.dranotix.android.patrol.PatrolCheckpointRecordFragment;
import com.dranotix.android.patrol.R;
import com.eldatec.aars.maps.Default3dMapProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.RejectedExecutionException;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Regions, checkpoints, navigation and the emergency alarm, each from its button after a login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class PatrolRegionJobsTest {
    private StubServer server;
    private SiteLogin site;
    private ApiImplContext api;
    private MainActivity activity;
    private ShadowLocationManager gps;
    private long time = System.currentTimeMillis();
    private static final String USER = "09e17ed3-3528-4b7d-bb4c-c581a3b9bfaf", CHECKPOINT = "5b1f0f5e-3f64-4c1e-9d0a-6d1c2f7c8a02";

    @Before
    public void setUp() throws Exception {
        site = new SiteLogin(server = new StubServer(), Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        server.put("patrolRangers", new java.util.HashMap<>(Map.of("id", USER, "label", "Ranger Li",
                "assignTo", "8339cf94-eaf5-47ad-9c09-224b046a47f1", "regions", java.util.List.of("5b1f0f5e-3f64-4c1e-9d0a-6d1c2f7c8a01"),
                "checkpoints", java.util.List.of(CHECKPOINT))), null); // the test user's ranger row
        server.put("patrolCheckpoints", new HashMap<>(Map.of("id", CHECKPOINT, "times", 2, "cycle", "MONTH")), null); // 2 days a month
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
        for (long end = System.currentTimeMillis() + 300_000; !(ok = done.getAsBoolean()) && System.currentTimeMillis() < end; Thread.sleep(50))
            idle(100);
        assertTrue("timed out", ok);
    }

    private <T extends Identifiable> List<T> rows(Class<T> type) {
        List<T> list = new ArrayList<>();
        EntityStore<T> store = BaseFragment.repository(api, type); // null for a moment while the site's rows are rewritten
        if (store != null) for (Iterator<T> it = store.get(api.getService(Query.class)); it.hasNext(); ) list.add(it.next());
        return list;
    }

    private boolean lastEntered() {
        List<PatrolRegionRecord> records = rows(PatrolRegionRecord.class);
        return !records.isEmpty() && records.get(records.size() - 1).isEnter();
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
        // never older than the clock: the provider drops a fix no newer than the last one it took, and the AMap
        // client may hand on one of its own stamped with the clock's time
        l.setTime(time = Math.max(time + 6000, System.currentTimeMillis()));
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

    /** The recorder, started at the login before the ranger's regions were stored, logs leaving and entering
     *  the region, each with its notice; turned off and on by the map button, it goes on from the day's latest
     *  record: a fix inside logs no second entry, and the next exit is logged and uploaded. */
    @Test
    public void regionEntryAndExitAreLogged() throws Exception {
        // an earlier test's records stay in the JVM's database files, and the recorder goes on from the day's latest
        int earlier = rows(PatrolRegionRecord.class).size();
        waitFor(() -> { // the fix comes again until the recorder has read the stored regions and the latest record is an exit
            if (rows(PatrolRegionRecord.class).isEmpty() || lastEntered()) fix(116.45, 39.95);
            return !rows(PatrolRegionRecord.class).isEmpty() && !lastEntered();
        });
        for (double lon : new double[] {116.35, 116.45, 116.35}) { // in, out, in: each fix comes again until its record is stored
            int before = rows(PatrolRegionRecord.class).size();
            waitFor(() -> {
                if (rows(PatrolRegionRecord.class).size() == before) fix(lon, 39.95);
                return rows(PatrolRegionRecord.class).size() > before;
            });
        }
        waitFor(() -> ShadowToast.showedToast(activity.getString(R.string.map_patrol_check_region_in))
                && ShadowToast.showedToast(activity.getString(R.string.map_patrol_check_region_out)));
        int crossed = rows(PatrolRegionRecord.class).size();
        press("PatrolRegionRecorderMapViewButton"); // off (on by default)
        assertFalse(PatrolRegionRecorder.isEnabled(api));
        press("PatrolRegionRecorderMapViewButton"); // on again: the recorder reloads the ranger's regions
        fix(116.36, 39.95); // still inside
        fix(116.45, 39.95);
        waitFor(() -> rows(PatrolRegionRecord.class).size() > crossed && !lastEntered());
        // the restarted locator's AMap client may hand on one fix of its own (an earlier one, outside) before the
        // test's: this test's entries and exits alternate
        List<PatrolRegionRecord> records = rows(PatrolRegionRecord.class);
        List<Boolean> entered = new ArrayList<>();
        for (PatrolRegionRecord r : records.subList(earlier, records.size())) entered.add(r.isEnter());
        for (int i = 1; i < entered.size(); i++) assertNotEquals("record " + i + " of " + entered, entered.get(i - 1), entered.get(i));
        waitFor(() -> server.records("patrolRegionRecords").size() == entered.size());
    }

    private static List<String> shown(AbstractMapFragment map) {
        List<String> names = new ArrayList<>();
        for (AbstractMapFragment.MapButtonView b : views(map.rootView, AbstractMapFragment.MapButtonView.class))
            if (b.item != null) names.add(BaseApplication.getImplName(b.item.getClass()));
        return names;
    }

    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        else if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    /** The map shown before the login shows the buttons the user may use once logged in; a patrol button chosen for an
     *  empty cell in the layout editor keeps that cell on the next map. */
    @Test
    public void mapButtonsFollowTheLoginAndTheChooser() throws Exception {
        AbstractMapFragment map = (AbstractMapFragment) top();
        idle(500);
        assertTrue(shown(map).toString(), shown(map).contains("PatrolCheckPointOverMainMapButton"));
        map.setEditMode(true);
        idle(500);
        AbstractMapFragment.MapButtonView cell = null;
        for (AbstractMapFragment.MapButtonView b : views(map.rootView, AbstractMapFragment.MapButtonView.class))
            if (b.item == null && b.getVisibility() == View.VISIBLE && cell == null) cell = b;
        cell.icon.performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter choices = chooser.getListView().getAdapter();
        int i = 0;
        while (!"TrackRecordMapViewButton".equals(BaseApplication.getImplName(choices.getItem(i).getClass()))) i++;
        shadowOf(chooser).clickOnItem(i);
        map.setEditMode(false);
        activity.showMapFragment(false);
        idle(500);
        for (AbstractMapFragment.MapButtonView b : views(((AbstractMapFragment) top()).rootView, AbstractMapFragment.MapButtonView.class))
            if (b.row == cell.row && b.column == cell.column) {
                assertNotNull(b.item);
                assertEquals("TrackRecordMapViewButton", BaseApplication.getImplName(b.item.getClass()));
                return;
            }
        fail("no cell " + cell.row + "," + cell.column);
    }

    @Test
    public void showMyRegionCentresTheMap() throws Exception {
        Default3dMapProvider map = press("PatrolRangerRegionMapViewButton");
        waitFor(() -> Math.abs(map.longitude - 116.35) < 1e-6 && Math.abs(map.latitude - 39.95) < 1e-6);
    }

    /** The overlay draws the checkpoint with today's count; a fix inside its buffer checks in with a notice, and
     *  the count of 1 stays drawn after the camera moves. */
    @Test
    public void checkpointOverlayChecksInAutomatically() throws Exception {
        press("PatrolCheckPointMapViewButton"); // off (on by default)
        assertFalse(CheckpointMapOverlayProducer.isOverlayVisible(api));
        Default3dMapProvider map = press("PatrolCheckPointMapViewButton"); // on again
        waitFor(() -> {
            map.setZoom(map.getZoom()); // the overlay draws on the camera's moves
            return label(map).endsWith(": 0");
        });
        // about 28 m east or west of the checkpoint, inside its 50 m buffer; sent until the overlay, which checks
        // fixes at most every 5 s, has checked in
        int[] sent = {0};
        waitFor(() -> {
            fix(sent[0]++ % 2 == 0 ? 116.3503 : 116.3497, 39.9501);
            return rows(PatrolCheckpointRecord.class).size() == 1;
        });
        waitFor(() -> server.records("patrolCheckpointRecords").size() == 1);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.map_patrol_check_point_in)));
        map.setZoom(map.getZoom() + 1);
        waitFor(() -> label(map).endsWith(": 1"));
    }

    /** The checkpoint's label as the map draws it, or "". */
    private static String label(Default3dMapProvider map) {
        synchronized (map.cache.cache) {
            for (Map.Entry<Object, SparseArray<RecyclableItem>> e : map.cache.cache.entrySet())
                if (e.getKey().toString().endsWith(CHECKPOINT) && e.getValue().get(1) instanceof AbstractTextOverlay)
                    return ((AbstractTextOverlay) e.getValue().get(1)).text;
        }
        return "";
    }

    private PatrolCheckpointRecordFragment openList() throws Exception {
        press("PatrolCheckPointOverMainMapButton");
        waitFor(() -> top() instanceof PatrolCheckpointRecordFragment
                && ((PatrolCheckpointRecordFragment) top()).recyclerView.getChildCount() == 1);
        return (PatrolCheckpointRecordFragment) top();
    }

    /** The list's "check-ins/wanted" of the checkpoint. */
    private String count() {
        Fragment list = top();
        if (!(list instanceof PatrolCheckpointRecordFragment) || ((PatrolCheckpointRecordFragment) list).recyclerView.getChildCount() != 1)
            return "";
        return ((TextView) ((PatrolCheckpointRecordFragment) list).recyclerView.getChildAt(0).findViewById(R.id.plan_real_days)).getText().toString();
    }

    private PatrolCheckpointRecordDetailFragment openCheckpoint() throws Exception {
        openList().recyclerView.getChildAt(0).performClick();
        idle(500);
        return (PatrolCheckpointRecordDetailFragment) top();
    }

    /** The list counts the check-ins of the checkpoint's cycle (a month) by check range (a day): the site's
     *  check-in of another day, downloaded through the date control's dialog, and today's from the detail screen
     *  make 2/2 once the list is back. */
    @Test
    public void checkInFromTheCheckpointScreens() throws Exception {
        long day = 86_400_000L;
        long other = System.currentTimeMillis() + (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) > 1 ? -day : day); // this month
        server.put("patrolCheckpointRecords", new HashMap<>(Map.of("id", UUID.randomUUID().toString(), "signature", USER,
                "checkpoint", CHECKPOINT, "enter", true, "label", "Ridge gate", "timestamp", other, "enabled", true, "deleted", false,
                "theGeom", "{\"type\":\"Point\",\"coordinates\":[116.35,39.95]}")), null);
        press("PatrolCheckPointMapViewButton"); // the overlay off, so only the screen checks in
        openList().getView().findViewById(R.id.set_date).performClick();
        dialog().getButton(BUTTON_POSITIVE).performClick(); // downloads this month's check-ins
        waitFor(() -> "1/2".equals(count()));
        ((PatrolCheckpointRecordFragment) top()).recyclerView.getChildAt(0).performClick();
        idle(500);
        PatrolCheckpointRecordDetailFragment detail = (PatrolCheckpointRecordDetailFragment) top();
        fix(116.3502, 39.95); // about 17 m from the checkpoint, inside its 50 m buffer
        waitFor(() -> api.getApi(LocationService.class).getLastKnownLocation() != null);
        detail.getView().findViewById(R.id.checkpoint_check).performClick();
        idle(500);
        assertEquals(activity.getString(R.string.app_check_success_msg1), shadowOf((AlertDialog) dialog()).getMessage().toString());
        dialog().getButton(BUTTON_POSITIVE).performClick();
        waitFor(() -> server.records("patrolCheckpointRecords").size() == 2);
        activity.onBackPressed();
        waitFor(() -> "2/2".equals(count()));
    }

    /** A checkpoint the site sent without a buffer: a check-in from its screen is refused as out of range. */
    @Test
    public void checkpointWithoutABufferIsOutOfRange() throws Exception {
        Map<String, Object> noBuffer = new HashMap<>(Map.of("id", CHECKPOINT));
        noBuffer.put("buffer", null);
        server.put("patrolCheckpoints", noBuffer, null);
        PatrolCheckpoint stored = rows(PatrolCheckpoint.class).get(0);
        stored.setDistance(null); // as the next download stores it
        BaseFragment.repository(api, PatrolCheckpoint.class).update(stored, "buffer");
        PatrolCheckpointRecordDetailFragment detail = openCheckpoint();
        fix(116.3502, 39.95);
        waitFor(() -> api.getApi(LocationService.class).getLastKnownLocation() != null);
        detail.getView().findViewById(R.id.checkpoint_check).performClick();
        idle(500);
        assertEquals(activity.getString(R.string.app_check_fail_msg3), shadowOf((AlertDialog) dialog()).getMessage().toString());
    }

    @Test
    public void navigateToACheckpointAndStop() throws Exception {
        openCheckpoint().getView().findViewById(R.id.entity_navigator).performClick();
        idle(500);
        TrackingController navigator = api.getApi(TrackingController.class);
        assertEquals(2, navigator.getStatus());
        fix(116.36, 39.95);
        press("NavigatorMapButton");
        assertEquals(0, navigator.getStatus());
    }

    @Test
    public void emergencyAlarmNotifiesWhileOn() throws Exception {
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
