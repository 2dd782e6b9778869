package com.dranotix.android.patrol;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.SeekBar;

import com.apps.lifecycle.*;
import com.rallatra.patrol.PatrolLocation;
import com.rallatra.patrol.PatrolRegion;
import com.rallatra.patrol.PatrolTravelRecord;
import com.rallatra.patrol.RegionEntry;
import com.rallatra.patrol.TrackPlayback;

import org.junit.*;
import org.locationtech.jts.geom.Coordinate;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;

/** The patrol track, today's mileage and its playback: the record button starts the patrol whose fixes the
 *  mileage and playback buttons show. */
public class PatrolTrackingJobsTest extends SiteJobsTestBase {
    /** The patrol device (device()), the ranger's row with a second region the site has no row for yet, the site's
     *  location parameters. */
    @Override
    void seed() {
        device();
        server.put("patrolRangers", new HashMap<>(Map.of("id", USER, "label", "Ranger Li", "regions",
                List.of("5b1f0f5e-3f64-4c1e-9d0a-6d1c2f7c8a01", "5b1f0f5e-3f64-4c1e-9d0a-6d1c2f7c8a09"))), null);
        String[][] params = {{"accuracy", "20"}, {"frequency", "3"}, {"min.length", "10"}, {"max.speed", "35"}, {"cut.time", "60"},
                {"cut.length", "1000"}, {"nearby", "100"}};
        for (String[] p : params)
            server.put("systemParameters", row("id", UUID.randomUUID().toString(), "name", "mobile.location." + p[0], "value", p[1]), null);
        api.getApi(SettingsStore.class).addListener(keys -> signals.incrementAndGet()); // told as the patrol collector is
    }

    final AtomicInteger signals = new AtomicInteger(); // settings changes told to the app's listeners

    /** The login's parameter sync (in the class's first test: later logins of this JVM find the parameters synced)
     *  tells the settings listeners once, not once a row: the patrol collector restarts on each, losing the fixes of a
     *  walk. */
    @After
    public void oneSignalPerSync() {
        assertTrue(signals.get() + " signals", signals.get() <= 1);
    }

    @After
    public void noPlayback() {
        TrackPlayback.instance = null; // one per process
    }

    void fix(double lon, double lat, int seconds) { // walking: 2.5 m/s
        fix(lon, lat, 2.5f, seconds);
    }

    Set<Long> earlier = new HashSet<>(); // rows an earlier test of this JVM left in the user's database

    /** This test's patrol_location rows. */
    List<PatrolLocation> rows() {
        List<PatrolLocation> list = new ArrayList<>();
        EntityStore<PatrolLocation> store = BaseFragment.repository(api, PatrolLocation.class);
        if (store != null) store.get(api.getService(Query.class)).forEachRemaining(list::add);
        list.removeIf(l -> earlier.contains(l.id));
        return list;
    }

    /** The site's patrolLocations records of this test's rows. */
    long posted() {
        Set<String> mine = new HashSet<>();
        for (PatrolLocation l : rows()) mine.add(String.valueOf(l.getSyncId()));
        return server.records("patrolLocations").stream().filter(r -> mine.contains(String.valueOf(r.get("id")))).count();
    }

    PatrolTask patrol() {
        return api.getApi(PatrolTask.class);
    }

    boolean patrolling() {
        PatrolTask.PatrolState s = patrol().getStatus();
        return s == PatrolTask.PatrolState.STARTED || s == PatrolTask.PatrolState.PATROL || s == PatrolTask.PatrolState.PAUSED;
    }

    /** The record button pressed to stop the patrol the login started, then to start one. The collector restarts
     *  (IDLE for a moment) on every settings change, so the status is waited for. */
    void startPatrol() throws Exception {
        for (PatrolLocation l : rows()) earlier.add(l.id);
        waitFor(this::patrolling);
        press(TrackRecordButton.BUTTON_NAME);
        waitFor(() -> !patrolling());
        press(TrackRecordButton.BUTTON_NAME);
        waitFor(() -> patrol().getStatus() == PatrolTask.PatrolState.STARTED);
    }

    /** 更新 asks the site for the day's sum; once the phone has synced the site's record, the button shows it. */
    PatrolTravelButton siteShows(int meters) throws Exception {
        PatrolTravelButton button = press("MapViewButton");
        button.updateDialog.getButton(BUTTON_NEGATIVE).performClick();
        waitFor(() -> {
            boolean synced = false;
            for (Iterator<PatrolTravelRecord> it = BaseFragment.repository(api, PatrolTravelRecord.class).get(api.getService(Query.class)); it.hasNext(); ) {
                PatrolTravelRecord travel = it.next();
                synced |= travel != null && travel.actualDistance != null && travel.actualDistance.intValue() == meters;
            }
            return synced;
        });
        PatrolTravelButton shown = press("MapViewButton");
        waitFor(() -> shown.updateDialog.isShowing() && shadowOf(shown.updateDialog).getMessage().toString().contains("实际行程: " + meters + "米"));
        return shown;
    }

    /** Today's mileage with the speed rule: offline, the mileage counts the steps walked in the ranger's region but not a jump
     *  faster than 35 m/s; "update" asks /api/patrolTravels/sum/{date}/{user} and shows the site's sum of the day with the
     *  ranger's plan; after more steps and a leg outside the region it shows the larger sum, of valid locations only. */
    @Test
    public void mileageShowsTheWalkThenTheSitesSum() throws Exception {
        waitFor(() -> BaseFragment.repository(api, PatrolRegion.class) != null
                && BaseFragment.repository(api, PatrolRegion.class).get(api.getService(Query.class)).hasNext());
        startPatrol(); // knows the ranger's region now
        int port = Integer.parseInt(server.getBaseUrl().replaceAll(".*:", ""));
        server.stop();
        fix(116.35, 39.95, 5);
        fix(116.3502, 39.95, 5);
        fix(116.3504, 39.95, 5);
        fix(116.3624, 39.95, 5); // 1 km in 5 s
        waitFor(() -> rows().size() == 4);
        double walked = 0;
        for (PatrolLocation l : rows()) {
            assertEquals(l.point.getX() < 116.36, l.enabled); // the jump is kept but not counted
            if (l.enabled && l.isValid()) walked += l.getOffset();
        }
        assertTrue(walked > 0);
        PatrolTravelButton button = press("MapViewButton");
        String msg = shadowOf(button.updateDialog).getMessage().toString();
        assertTrue(msg, msg.contains(activity.getString(R.string.travels_phone) + (long) walked + activity.getString(R.string.Meters)));
        server.start(port);
        waitFor(() -> posted() == rows().size());
        button = siteShows((int) walked);
        assertTrue(shadowOf(button.updateDialog).getMessage().toString().contains("行程要求: 5000米"));
        for (int i = 3; i <= 6; i++) fix(116.35 + i * 0.0002, 39.95, 5);
        fix(116.41, 39.95, 300); // 5 km at 17 m/s, outside the region
        waitFor(() -> rows().stream().anyMatch(l -> Boolean.FALSE.equals(l.isValid())) && posted() == rows().size());
        double valid = 0, all = 0;
        for (PatrolLocation l : rows()) {
            all += l.getOffset();
            if (l.enabled && l.isValid()) valid += l.getOffset();
        }
        assertTrue(valid > walked && all > valid + 5000);
        siteShows((int) valid);
    }

    /** A region the site sent with a broken outline (its hole lies outside it) is left out of the patrol's area: the
     *  record button still starts the patrol, whose fixes are kept. */
    @Test
    public void aBrokenRegionDoesNotStopThePatrol() throws Exception {
        UUID broken = UUID.fromString("5b1f0f5e-3f64-4c1e-9d0a-6d1c2f7c8a09");
        server.put("patrolRegions", row("id", broken.toString(), "label", "Broken", "theGeom", "{\"type\":\"Polygon\",\"coordinates\":["
                + "[[116.5,39.9],[116.6,39.9],[116.6,40.0],[116.5,40.0],[116.5,39.9]],[[116.7,39.9],[116.75,39.9],[116.75,39.95],[116.7,39.9]]]}"), null);
        startPatrol(); // asks the site for the ranger's region the phone has no row for
        waitFor(() -> BaseFragment.repository(api, PatrolRegion.class) != null
                && BaseFragment.repository(api, PatrolRegion.class).findBy("syncId", broken) != null);
        startPatrol(); // with the broken region stored
        fix(116.35, 39.95, 5);
        fix(116.3502, 39.95, 5);
        waitFor(() -> rows().size() == 2);
    }

    static void pick(View field, int hour, int minute) {
        field.performClick();
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(hour, minute);
        d.getButton(BUTTON_POSITIVE).performClick();
    }

    /** The map follows the fix while a patrol runs and lets go once the patrol is stopped from the map. */
    @Test
    public void mapFollowsTheFixOnlyWhilePatrolling() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        startPatrol();
        waitFor(() -> ((AbstractMapFragment) top()).getContainerId() != 0);
        waitFor(this::patrolling);
        press(TrackRecordButton.BUTTON_NAME);
        waitFor(() -> !patrolling() && ((AbstractMapFragment) top()).getContainerId() == 0);
    }

    /** Once the site's parameters are stored, each fix the record button's patrol accepts is one patrol_location
     *  row whose queued POST patrolLocations reaches the site once, a fix less accurate than the site's 20 m is not
     *  kept; the playback panel replays the fixes recorded between the chosen times, again at a speed whose step
     *  passes the time between two fixes; the record button then
     *  stops the patrol and no fix is kept. */
    @Test
    public void recordsTheTrackAndPlaysItBack() throws Exception {
        waitFor(() -> "20".equals(api.getApi(SettingsStore.class).get("mobile.location.accuracy")));
        startPatrol();
        time = (System.currentTimeMillis() / 60_000 + 1) * 60_000 - 5000; // the fixes start a minute of their own
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(time + 5000);
        for (int i = 0; i < 3; i++) fix(116.35 + i * 0.0002, 39.95, 5);
        accuracy = 80;
        fix(116.3506, 39.95, 5);
        accuracy = 3;
        waitFor(() -> rows().size() == 3);
        waitFor(() -> posted() == 3);
        press(TrackPolylineButton.BUTTON_NAME);
        View panel = top().getView().findViewById(R.id.map_track_control);
        pick(panel.findViewById(R.id.track_line_start_time), first.get(Calendar.HOUR_OF_DAY), first.get(Calendar.MINUTE));
        pick(panel.findViewById(R.id.track_line_end_time), 23, 59);
        panel.findViewById(R.id.track_line_start_draw_bt).performClick();
        SeekBar bar = panel.findViewById(R.id.track_line_run_time_seekbar);
        waitFor(() -> activity.getString(R.string.map_track_draw_end).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, bar.getMax()); // seconds from the first fix to the last
        assertEquals(10, bar.getProgress());
        assertFalse(TrackPlayback.instance.segments.isEmpty());
        panel.findViewById(R.id.track_line_start_draw_bt).performClick();
        SeekBar speed = panel.findViewById(R.id.track_line_step);
        speed.setProgress(10); // a step of 10 s, more than the 5 s between the fixes
        shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
        waitFor(() -> activity.getString(R.string.map_track_draw_end).equals(ShadowToast.getTextOfLatestToast()));
        for (RegionEntry segment : TrackPlayback.instance.segments)
            for (Coordinate c : segment.getGeometry().getCoordinates())
                assertTrue(c.toString(), Double.isFinite(c.x) && Double.isFinite(c.y));
        waitFor(this::patrolling); // a settings change restarts the collector (IDLE for a moment): a press then would start one
        press(TrackRecordButton.BUTTON_NAME);
        waitFor(() -> !patrolling());
        fix(116.3506, 39.95, 5);
        fix(116.3508, 39.95, 5);
        assertEquals(3, rows().size());
        assertEquals(3, posted());
    }
}
