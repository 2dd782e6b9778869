package com.dranotix.android.patrol;

import static org.junit.Assert.*;

import android.widget.Spinner;

import com.apps.lifecycle.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Iterator;
import java.util.UUID;

/** Absence and leave requests from their menu entries: posted and listed; a leave ending before it starts is refused. */
public class AttendanceRequestsTest extends SiteJobsTestBase {
    static {
        // Spinners select as on a device (the listener runs on layout, once per change), not re-entered from setSelection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    // the site's attendance time and schedule (server-data.json)
    static final String TIME = "b5a2f3e4-1c2d-4e5f-8a9b-0c1d2e3f4a5b", SCHEDULE = "a6fc5d07-0001-4a8d-8fa6-6c7d8e9f0a01";

    @Override
    void seed() {
        server.put("attendanceTimes", row("id", TIME, "label", "Morning", "signIn", "08:00:00",
                "signInStart", 3600000, "signInStop", 3600000, "signOut", 28800000, "signOutStart", 1800000, "signOutStop", 7200000), null);
        server.put("attendanceSchedules", row("id", SCHEDULE, "label", "Day", "timeLabel", "Morning", "siteLabel", "Gate",
                "time", TIME, "start", "2020-01-01", "cycle", 1, "attendantPath", "baseHumans", "attendant", USER), null);
    }

    private void waitForOptions(String pickList) throws Exception {
        waitFor(() -> {
            Iterator<?> it = api.getService(OptionProvider.class).get(pickList, null);
            return it != null && it.hasNext();
        });
    }

    @Test
    public void absenceAndLeaveRequestsArePostedAndListed() throws Exception {
        waitForOptions("system.absence.type");
        // opened again until the background sync brought the schedule and its time
        AttendanceAbsenceFragment absence = openWhen(AttendanceAbsenceMenuButton.class, f -> ((AttendanceAbsenceFragment) f).schedules.size() == 1
                && ((AttendanceAbsenceFragment) f).shiftRepository.findBy("syncId", UUID.fromString(TIME)) != null);
        absence.dateText.performClick();
        confirm(); // today in the date picker
        absence.shiftSpinner.setSelection(1);
        waitFor(() -> "Morning".equals(absence.shiftName));
        absence.reasonEdit.setText("flu");
        save(absence);
        waitFor(() -> serverHas("attendanceAbsences", "comments", "flu"));
        assertEquals("flu", ((AttendanceAbsencesFragment) open(AttendanceAbsencesMenuButton.class)).absences.get(0).comments);

        waitForOptions("system.leave.record.type");
        AttendanceLeaveRecordFragment leave = open(AttendanceLeaveRecordMenuButton.class);
        leave.reasonEdit.setText("family");
        // from this afternoon to this morning: half a day before the start counts 0 days
        ((Spinner) leave.getView().findViewById(R.id.tv_start_time_a)).setSelection(1);
        waitFor(() -> "0.0".equals(leave.daysEdit.getText().toString()));
        save(leave);
        confirm();
        assertEquals(activity.getString(R.string.hint_input_leave_length), ShadowToast.getTextOfLatestToast());
        ((Spinner) leave.getView().findViewById(R.id.tv_stop_time_a)).setSelection(1);
        waitFor(() -> "0.5".equals(leave.daysEdit.getText().toString()));
        save(leave);
        confirm();
        waitFor(() -> serverHas("attendanceLeaveRecords", "comments", "family"));
        assertEquals(1, server.records("attendanceLeaveRecords").size());
        assertEquals("family", ((AttendanceLeaveRecordsFragment) open(AttendanceLeaveRecordsMenuButton.class)).records.get(0).comments);
    }
}
