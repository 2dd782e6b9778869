package com.dranotix.android.patrol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.apps.lifecycle.BaseFragment;
import com.apps.lifecycle.OptionProvider;
import com.apps.lifecycle.SettingsStore;
import com.dranotix.android.MainActivity;
import com.rallatra.patrol.PatrolHiddenDanger;
import com.rallatra.patrol.PatrolHiddenDangerDeal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A hidden danger with a photo is sent with its type's code and its SMS goes to that type's SOS list;
 * opened for editing it shows its stored values and rows, and a changed label, area and level are sent by PATCH;
 * the list and its handling record; list and detail show the type's label, the detail a Minor level as 一般隐患; an edited report
 * deleted lets the next one, saved with no fix after the accuracy question, upload without a position.
 */
public class HiddenDangerReportTest extends ReportsTestBase {
    @Override
    void extraData(Map<String, Object> tables) {
        List<Object> picks = new ArrayList<>((List<?>) tables.get("systemPickLists"));
        picks.add(row("name", "patrol.alarms.type", "value", "2", "label", "Logging", "face", "logging"));
        tables.put("systemPickLists", picks);
        ((List<Object>) tables.get("systemParameters")).add(row("name", "mobile.alarm.sos.2", "value", "13800000002"));
    }

    @Test
    public void dangerIsSavedUploadedThenEditedByPatch() throws Exception {
        waitFor(() -> {
            Iterator<OptionProvider.Option> types = api.getService(OptionProvider.class).get("patrol.alarms.type", null);
            int n = 0;
            for (; types.hasNext(); types.next()) n++;
            return n == 2 && api.getApi(SettingsStore.class).get("mobile.alarm.sos.2") != null;
        });
        HiddenDangerFragment opened = (HiddenDangerFragment) open("HiddenDangerMainMenuButton");
        fix(116.3912, 39.9075, () -> opened.location != null);
        HiddenDangerFragment form = opened;
        pickPhoto(form::onPickMedia);
        form = (HiddenDangerFragment) top();
        type(form, R.id.patrol_alarm_label, "HD-7");
        type(form, R.id.patrol_alarm_area, "12");
        type(form, R.id.patrol_alarm_comments, "dead trees on the slope");
        ((Spinner) form.getView().findViewById(R.id.patrol_alarm_ype)).setSelection(1);
        for (int box : new int[]{R.id.patrol_alarm_send, R.id.patrol_alarm_send_sms}) {
            ((CheckBox) form.getView().findViewById(box)).setChecked(true);
        }
        save(form);
        confirm();
        assertEquals("13800000002", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        waitFor(() -> !server.records("patrolHiddenDangers").isEmpty());
        Map<String, Object> sent = server.records("patrolHiddenDangers").get(0);
        assertEquals("HD-7", sent.get("label"));
        assertEquals("2", sent.get("type"));
        assertEquals("1", sent.get("level"));
        assertEquals(1, ((java.util.List<?>) sent.get("medium")).size());
        assertFalse(form.locationListener.isListening()); // the closed form no longer listens for fixes

        // edit: the app's fragment intent (AbstractActivity) with the report id shows what was stored
        Intent edit = new Intent(activity, MainActivity.class).putExtra("activity.fragment.classname", HiddenDangerFragment.class.getName())
                .putExtra(HiddenDangerFragment.ARGUMENTS_ALARM_ID, 1L);
        activity = Robolectric.buildActivity(MainActivity.class, edit).setup().get();
        idle();
        form = (HiddenDangerFragment) top();
        assertEquals("HD-7", ((TextView) form.getView().findViewById(R.id.patrol_alarm_label)).getText().toString());
        assertEquals("12", ((TextView) form.getView().findViewById(R.id.patrol_alarm_area)).getText().toString());
        assertEquals("dead trees on the slope", ((TextView) form.getView().findViewById(R.id.patrol_alarm_comments)).getText().toString());
        Spinner types = form.getView().findViewById(R.id.patrol_alarm_ype);
        Spinner levels = form.getView().findViewById(R.id.patrol_danger_level);
        assertEquals(1, types.getSelectedItemPosition());
        assertEquals(0, levels.getSelectedItemPosition());
        assertEquals("Minor", ((TextView) levels.getAdapter().getView(1, null, levels)).getText().toString());
        type(form, R.id.patrol_alarm_comments, "trees removed");
        type(form, R.id.patrol_alarm_label, "HD-7a");
        type(form, R.id.patrol_alarm_area, "15");
        levels.setSelection(1);
        save(form);
        confirm();
        assertEquals("trees removed", BaseFragment.repository(api, PatrolHiddenDanger.class).get(1L).code);
        waitFor(() -> "trees removed".equals(server.records("patrolHiddenDangers").get(0).get("comments")));
        assertEquals("0", server.records("patrolHiddenDangers").get(0).get("level"));
        assertEquals("2", server.records("patrolHiddenDangers").get(0).get("type"));
        assertEquals("HD-7a", server.records("patrolHiddenDangers").get(0).get("label"));
        assertEquals(15.0, ((Number) server.records("patrolHiddenDangers").get(0).get("area")).doubleValue(), 0);
        assertEquals(1, server.records("patrolHiddenDangers").size());

        // the list; the site's handling record is pushed and fetched (HiddenDangerDealTask)
        HiddenDangersFragment list = (HiddenDangersFragment) open("HiddenDangersMainMenuButton");
        assertEquals(1, list.dangers.size());
        Object id = sent.get("id");
        server.put("patrolHiddenDangerDeals", row("patrol", "ranger", "result", "cleared", "timestamp", Instant.now().toString(),
                "danger", id, "patrolHiddenDangers", id), "ranger");
        waitFor(() -> BaseFragment.repository(api, PatrolHiddenDangerDeal.class).get(1L) != null);
        assertEquals("cleared", BaseFragment.repository(api, PatrolHiddenDangerDeal.class).get(1L).getResult());

        // list and detail show the type's label, the detail the Minor level as 一般隐患; deleting the edited report
        // drops its POST task too, so the next report (same row id) is queued and uploaded, and the list still opens
        RecyclerView cards = list.getView().findViewById(R.id.pois_rv);
        clickFirst(cards);
        assertEquals("Logging", ((TextView) cards.findViewById(R.id.item_alarm_type)).getText().toString());
        assertEquals("Logging", ((TextView) top().getView().findViewById(R.id.record_alarm)).getText().toString());
        assertEquals(activity.getString(R.string.record_danger_level_0),
                ((TextView) top().getView().findViewById(R.id.record_alarm_level)).getText().toString());
        top().getView().findViewById(R.id.upload_or_delete).performClick();
        confirm();
        // with no fix the first save only tells so and the second asks about the accuracy, naming the site's
        // required one
        form = (HiddenDangerFragment) open("HiddenDangerMainMenuButton");
        type(form, R.id.patrol_alarm_label, "HD-8");
        type(form, R.id.patrol_alarm_area, "3");
        save(form);
        save(form);
        String asked = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        assertTrue(asked, asked.contains(activity.getString(R.string.patrol_alarm_accuracy_required) + "20.0"));
        confirm();
        confirm();
        waitFor(() -> server.records("patrolHiddenDangers").size() == 2);
        assertNull(server.records("patrolHiddenDangers").get(1).get("theGeom")); // no fix: no position is made up
        assertEquals(1, ((HiddenDangersFragment) open("HiddenDangersMainMenuButton")).dangers.size());
    }
}
