package com.dranotix.android.patrol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.apps.lifecycle.BaseFragment;
import com.apps.lifecycle.EntityStore;
import com.rallatra.patrol.PatrolAlarm;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Map;

/** An alarm from its menu entry with a photo; refused without a type; SMS and e-mail go to the SOS list. */
public class AlarmReportTest extends ReportsTestBase {
    @Test
    public void alarmIsRefusedWithoutTypeThenSavedUploadedAndSent() throws Exception {
        AlarmFragment form = (AlarmFragment) open("f.AlarmMainMenuButton");
        fix(116.3912, 39.9075);
        pickPhoto(form::onPickMedia);
        form = (AlarmFragment) top();
        type(form, R.id.patrol_alarm_comments, "smoke over the ridge");
        save(form);
        assertEquals(activity.getString(R.string.patrol_alarm_type_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        EntityStore<PatrolAlarm> alarms = BaseFragment.repository(api, PatrolAlarm.class);
        assertNull(alarms.get(1L));

        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ((Spinner) form.getView().findViewById(R.id.patrol_alarm_ype)).setSelection(1);
        for (int box : new int[]{R.id.patrol_alarm_send, R.id.patrol_alarm_send_sms, R.id.patrol_alarm_send_email}) {
            ((CheckBox) form.getView().findViewById(box)).setChecked(true);
        }
        save(form);
        confirm();
        assertEquals("01", alarms.get(1L).getCode6());
        waitFor(() -> !server.records("patrolAlarms").isEmpty());
        Map<String, Object> sent = server.records("patrolAlarms").get(0);
        String mediaId = String.valueOf(server.records("patrolMedias").get(0).get("id"));
        assertEquals(Arrays.asList(mediaId), sent.get("medium"));
        assertTrue(server.records("patrolLocations").stream().anyMatch(l -> l.get("id").equals(sent.get("location"))));
        waitFor(() -> server.blob("patrolMedias", mediaId, "data") != null);
        assertEquals("13800000009", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        waitFor(() -> !smtp.received.isEmpty());
        assertEquals("duty@forest.example", smtp.received.get(0).to.get(0));
    }
}
