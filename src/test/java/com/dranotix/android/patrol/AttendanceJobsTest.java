package com.dranotix.android.patrol;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.location.Location;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.apps.lifecycle.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalTime;
import java.util.concurrent.locks.LockSupport;

/**
 * From its menu entry: a stale fix or one outside the site buffer is refused; signing in after the sign-in
 * window posts an absence with its reason; signing in late asks for a note and posts the record with the site's label.
 */
public class AttendanceJobsTest extends SiteJobsTestBase {
    // the site's attendance rows (server-data.json), given this test's times
    static final String SITE = "7d0c3c1e-65a4-4d55-a3a7-0c6a1a4c2f11", TIME = "b5a2f3e4-1c2d-4e5f-8a9b-0c1d2e3f4a5b",
            SCHEDULE = "a6fc5d07-0001-4a8d-8fa6-6c7d8e9f0a01";

    @Override
    void seed() {
        // the app takes the attendance times as times of the current day, so what this test stages (times and fixes from
        // up to eleven minutes ago, then a few minutes of steps) must not cross midnight: near it, wait until it is past
        for (LocalTime t = LocalTime.now(); t.isBefore(LocalTime.of(0, 12)) || t.isAfter(LocalTime.of(23, 50)); t = LocalTime.now())
            LockSupport.parkNanos(1_000_000_000L);
        server.put("attendanceSites", row("id", SITE, "label", "Gate", "buffer", 200, "theGeom", "{\"type\":\"Point\",\"coordinates\":[116.35,39.95]}"), null);
        server.put("attendanceSchedules", row("id", SCHEDULE, "label", "Day", "timeLabel", "Morning", "siteLabel", "Gate",
                "start", "2020-01-01", "cycle", 1, "attendantPath", "baseHumans", "attendant", USER, "time", TIME, "site", SITE), null);
        // work started ten minutes ago; signing in closed two minutes ago
        server.put("attendanceTimes", row("id", TIME, "label", "Morning", "signIn", new java.sql.Time(System.currentTimeMillis() - 600000).toString(),
                "signInStart", 3600000, "signInStop", 480000, "signOut", 28800000, "signOutStart", 1800000, "signOutStop", 7200000), null);
    }

    /** A fix as the screen's location listener gets it; the refresh it posts runs before the user looks again. */
    private static void fix(AttendanceSignFragment sign, double lon, long age) {
        Location l = new Location("gps");
        l.setLongitude(lon);
        l.setLatitude(39.95);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis() - age);
        sign.locationListener.onLocation(l, true);
    }

    private static String press(View button) {
        button.performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the sign screen with a fix at the site from 9 minutes ago, presses its button (with a fix from now if
     *  afterWindow) and types the note in the dialog, which asks with the tip. */
    private void signWithNote(int tip, boolean afterWindow, String note) throws Exception {
        AttendanceSignFragment sign = open(AttendanceSignMenuButton.class);
        waitFor(() -> sign.currentSite != null && sign.currentSchedule != null);
        View on = sign.getView().findViewById(R.id.attendance_sign_on);
        fix(sign, 116.3501, 9 * 60000);
        waitFor(on::isClickable);
        if (afterWindow) fix(sign, 116.3501, 0); // pressed as the fix comes in
        press(on);
        Dialog reason = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(tip), ((TextView) reason.findViewById(R.id.signtimetip)).getText().toString());
        ((EditText) reason.findViewById(R.id.sign_commits)).setText(note);
        reason.findViewById(R.id.signcommit_Sure).performClick();
    }

    @Test
    public void signInRefusesStaleAndFarFixesAndAsksForAReasonWhenLate() throws Exception {
        AttendanceSignFragment sign = open(AttendanceSignMenuButton.class);
        waitFor(() -> sign.currentSite != null && sign.currentSchedule != null);
        View on = sign.getView().findViewById(R.id.attendance_sign_on);
        fix(sign, 116.3501, 11 * 60000);
        waitFor(on::isClickable);
        assertEquals(activity.getString(R.string.attendance_location_error), press(on));
        fix(sign, 116.36, 570000); // about 850 m off, buffer 200 m; pressed as the fix comes in
        assertEquals(activity.getString(R.string.attendance_sign_distance_error), press(on));
        assertFalse(on.isClickable());
        assertNull(sign.signInRecord);

        // the button shown in the late window, pressed once that window has closed: an absence of the form's first type
        waitFor(() -> api.getApi(OptionProvider.class).get("system.absence.type", null).hasNext());
        signWithNote(R.string.SignAbsenteeisTip, true, "road works");
        waitFor(() -> serverHas("attendanceAbsences", "comments", "road works"));
        assertEquals(1, server.records("attendanceAbsences").get(0).get("type"));

        signWithNote(R.string.SignInTip, false, "road blocked");
        waitFor(() -> serverHas("attendanceRecords", "comments", "road blocked"));
        assertEquals("Gate", server.records("attendanceRecords").get(0).get("siteLabel"));
    }
}
