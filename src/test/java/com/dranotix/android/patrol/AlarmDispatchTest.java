package com.dranotix.android.patrol;

import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.apps.lifecycle.AbstractMainMenuFragment;
import com.apps.lifecycle.AbstractMapFragment;
import com.apps.lifecycle.BaseFragment;
import com.apps.lifecycle.ViewItem;
import com.dranotix.android.MainActivity;
import com.rallatra.patrol.PatrolAlarm;
import com.rallatra.patrol.PatrolAlarmDeal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Instant;
import java.util.Arrays;
import java.util.Map;

/**
 * After a rotation the map's Menu leads to "alarms nearby"; only the alarm near the fix (not one
 * 1,100 km north) comes from the site into the list; the detail shows its handling record; dispatches to me show,
 * and select all (its first press) and Back in their selection mode return.
 */
public class AlarmDispatchTest extends ReportsTestBase {
    static final String ALARM = "6a0e5d7c-1f7b-4a8e-9a63-0d6f4d1c9a11";

    @Override
    void extraData(Map<String, Object> tables) {
        String now = Instant.now().toString();
        tables.put("patrolAlarms", Arrays.asList(row("id", ALARM, "type", "01", "timestamp", now, "theGeom", "{\"type\":\"Point\",\"coordinates\":[116.3913,39.9076]}"),
                row("type", "01", "timestamp", now, "theGeom", "{\"type\":\"Point\",\"coordinates\":[116.3913,49.9076]}")));
        tables.put("patrolAlarmDeals", Arrays.asList(row("patrol", "Ranger Li", "result", "on the way",
                "timestamp", now, "alarm", ALARM)));
    }

    @Test
    public void nearbyAlarmIsListedWithDetailAndDispatchesShow() throws Exception {
        ActivityController<MainActivity> rotated = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        rotated.recreate();
        activity = rotated.get();
        idle();
        AbstractMapFragment.AddButton menu = SiteJobsTestBase.views(top().getView(), AbstractMapFragment.AddButton.class).get(0);
        menu.icon.performClick();
        idle();
        assertTrue(top() instanceof AbstractMainMenuFragment);
        ViewItem entry = api.getApiByName("AlarmsNearbyMainMenuButton", ViewItem.class);
        SiteJobsTestBase.views(top().getView(), AbstractMainMenuFragment.MenuButton.class).stream()
                .filter(b -> b.menuItem.getClass() == entry.getClass()).findFirst().get().iconView.performClick();
        idle();
        AlarmsNearbyFragment nearby = (AlarmsNearbyFragment) top();
        fix(116.3912, 39.9075);
        ListView list = nearby.getView().findViewById(R.id.nearbyalarms_List);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());

        AlarmsFragment alarms = (AlarmsFragment) open("g.AlarmsMainMenuButton");
        assertEquals(1, alarms.items.size());
        waitFor(() -> BaseFragment.repository(api, PatrolAlarmDeal.class).get(1L) != null);
        clickFirst(alarms.getView().findViewById(R.id.pois_rv));
        assertTrue(top() instanceof RecordDeFragment);
        assertEquals(View.VISIBLE, top().getView().findViewById(R.id.entity_deal_status).getVisibility());

        AlarmDealFragment deals = (AlarmDealFragment) open(AlarmDealFragmentMenuButton.IMPL_NAME);
        assertEquals(1, deals.items.size());
        assertEquals("on the way", deals.items.get(0).getResult());
        RecyclerView rows = deals.getView().findViewById(R.id.rv_list);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        rows.findViewById(R.id.item_card).performLongClick();
        deals.getView().findViewById(R.id.btn_select_all).performClick();
        assertTrue(deals.items.get(0).selected);
        activity.onBackPressed();
        idle();
        assertFalse(deals.selectionMode);
        assertFalse(deals.items.get(0).selected);
    }
}
