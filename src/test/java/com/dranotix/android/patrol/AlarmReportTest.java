package com.dranotix.android.patrol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.apps.lifecycle.BaseFragment;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.SyncError;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.SyncState;
import com.rallatra.patrol.PatrolAlarm;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * An alarm from its menu entry with a photo; refused without a type; its comments reach the site; SMS and
 * e-mail go to the SOS list. Leaving the list right after "upload" does not crash; the detail shows the
 * comments and its delete control removes the alarm's own upload task. Nearby holds its radius in metres.
 */
public class AlarmReportTest extends ReportsTestBase {
    @Override
    void extraData(Map<String, Object> tables) {
        ((List<Object>) tables.get("systemParameters")).add(row("name", "mobile.location.nearby", "value", "2000"));
    }

    @Test
    public void alarmIsRefusedWithoutTypeThenSavedUploadedAndSent() throws Exception {
        AlarmFragment opened = (AlarmFragment) open("f.AlarmMainMenuButton");
        accuracy = 50; // worse than the site's 20 m: the accuracy question's OK still meets the type check
        fix(116.3912, 39.9075, () -> opened.formState != null && opened.formState.lastLocation != null);
        AlarmFragment form = opened;
        pickPhoto(form::onPickMedia);
        form = (AlarmFragment) top();
        type(form, R.id.patrol_alarm_comments, "smoke over the ridge");
        save(form);
        confirm();
        assertEquals(activity.getString(R.string.patrol_alarm_type_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        EntityStore<PatrolAlarm> alarms = BaseFragment.repository(api, PatrolAlarm.class);
        assertNull(alarms.get(1L));

        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        accuracy = 3;
        fix(116.3912, 39.9075, () -> opened.formState.accuracyOk);
        ((Spinner) form.getView().findViewById(R.id.patrol_alarm_ype)).setSelection(1);
        for (int box : new int[]{R.id.patrol_alarm_send, R.id.patrol_alarm_send_sms, R.id.patrol_alarm_send_email}) {
            ((CheckBox) form.getView().findViewById(box)).setChecked(true);
        }
        save(form);
        confirm();
        assertEquals("01", alarms.get(1L).getCode());
        waitFor(() -> !server.records("patrolAlarms").isEmpty());
        Map<String, Object> sent = server.records("patrolAlarms").get(0);
        String mediaId = String.valueOf(server.records("patrolMedias").get(0).get("id"));
        assertEquals(Arrays.asList(mediaId), sent.get("medium"));
        assertEquals("smoke over the ridge", sent.get("comments"));
        assertTrue(server.records("patrolLocations").stream().anyMatch(l -> l.get("id").equals(sent.get("location"))));
        waitFor(() -> server.blob("patrolMedias", mediaId, "data") != null);
        assertEquals("13800000009", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        waitFor(() -> !smtp.received.isEmpty());
        assertEquals("duty@forest.example", smtp.received.get(0).to.get(0));

        // the list's upload reloads it 2 s later; leaving at once must not crash then
        AlarmsFragment list = (AlarmsFragment) open("g.AlarmsMainMenuButton");
        list.getView().findViewById(R.id.btn_upload).performClick();
        activity.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(list.isAdded());

        SyncRecordStore tasks = BaseFragment.entitySync(api);
        long task = alarms.get(1L).syncTaskId;
        waitFor(() -> tasks.get(task).getStatus() == SyncState.SYNC && tasks.get(task).getError() == SyncError.SUCCEEDED);
        list = (AlarmsFragment) open("g.AlarmsMainMenuButton");
        clickFirst(list.getView().findViewById(R.id.pois_rv));
        RecordDeFragment<?> detail = (RecordDeFragment<?>) top();
        assertEquals("smoke over the ridge", ((TextView) detail.getView().findViewById(R.id.record_remark)).getText().toString());
        detail.getView().findViewById(R.id.upload_or_delete).performClick();
        confirm();
        assertNull(tasks.get(task));
        assertNull(alarms.get(1L));

        // with radius 2000 m at 39.9 N the site's alarm 1.7 km east is listed nearby, one 2.5 km north is not
        Map<String, Object> north = row("type", "01", "timestamp", Instant.now().toString(), "theGeom", "{\"type\":\"Point\",\"coordinates\":[116.3912,39.93]}");
        Map<String, Object> east = row("type", "01", "timestamp", Instant.now().toString(), "theGeom", "{\"type\":\"Point\",\"coordinates\":[116.4111,39.9075]}");
        server.put("patrolAlarms", north, null);
        server.put("patrolAlarms", east, null);
        AlarmsNearbyFragment nearby = (AlarmsNearbyFragment) open("AlarmsNearbyMainMenuButton");
        fix(116.3912, 39.9075);
        ListView near = nearby.getView().findViewById(R.id.nearbyalarms_List);
        Supplier<List<String>> shown = () -> {
            List<String> ids = new ArrayList<>();
            for (int i = 0; near.getAdapter() != null && i < near.getAdapter().getCount(); i++) ids.add(((PatrolAlarm) near.getAdapter().getItem(i)).syncId.toString());
            return ids;
        };
        waitFor(() -> shown.get().contains(east.get("id")));
        assertFalse(shown.get().contains(north.get("id")));
    }
}
