package com.dranotix.android.patrol;

import static org.junit.Assert.*;

import android.content.Intent;

import com.apps.lifecycle.BaseFragment;
import com.dranotix.android.MainActivity;
import com.rallatra.patrol.PatrolHiddenDanger;
import com.rallatra.patrol.PatrolHiddenDangerDeal;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Instant;
import java.util.Map;

/** A hidden danger with a photo, then edited (PATCH); the list and its handling record. */
public class HiddenDangerReportTest extends ReportsTestBase {
    @Test
    public void dangerIsSavedUploadedThenEditedByPatch() throws Exception {
        HiddenDangerFragment form = (HiddenDangerFragment) open("HiddenDangerMainMenuButton");
        fix(116.3912, 39.9075);
        pickPhoto(form::onPickMedia);
        form = (HiddenDangerFragment) top();
        type(form, R.id.patrol_alarm_label, "HD-7");
        type(form, R.id.patrol_alarm_area, "12");
        type(form, R.id.patrol_alarm_comments, "dead trees on the slope");
        save(form);
        confirm();
        waitFor(() -> !server.records("patrolHiddenDangers").isEmpty());
        Map<String, Object> sent = server.records("patrolHiddenDangers").get(0);
        assertEquals("HD-7", sent.get("label"));
        assertEquals("Fire", sent.get("type"));
        assertEquals(1, ((java.util.List<?>) sent.get("medium")).size());

        // edit: the app's fragment intent (AbstractActivity) with the report id
        Intent edit = new Intent(activity, MainActivity.class).putExtra("activity.fragment.classname", HiddenDangerFragment.class.getName())
                .putExtra(HiddenDangerFragment.ARGUMENTS_ALARM_ID, 1L);
        activity = Robolectric.buildActivity(MainActivity.class, edit).setup().get();
        idle();
        form = (HiddenDangerFragment) top();
        type(form, R.id.patrol_alarm_label, "HD-7");
        type(form, R.id.patrol_alarm_area, "12");
        type(form, R.id.patrol_alarm_comments, "trees removed");
        save(form);
        confirm();
        assertEquals("trees removed", BaseFragment.repository(api, PatrolHiddenDanger.class).get(1L).code);
        waitFor(() -> "trees removed".equals(server.records("patrolHiddenDangers").get(0).get("comments")));
        assertEquals(1, server.records("patrolHiddenDangers").size());

        // the list; the site's handling record is pushed and fetched (HiddenDangerDealTask)
        assertEquals(1, ((HiddenDangersFragment) open("HiddenDangersMainMenuButton")).dangers.size());
        Object id = sent.get("id");
        server.put("patrolHiddenDangerDeals", row("patrol", "ranger", "result", "cleared", "timestamp", Instant.now().toString(),
                "danger", id, "patrolHiddenDangers", id), "ranger");
        waitFor(() -> BaseFragment.repository(api, PatrolHiddenDangerDeal.class).get(1L) != null);
        assertEquals("cleared", BaseFragment.repository(api, PatrolHiddenDangerDeal.class).get(1L).getResult());
    }
}
