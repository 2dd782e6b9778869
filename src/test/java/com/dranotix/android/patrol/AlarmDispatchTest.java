package com.dranotix.android.patrol;

import static org.junit.Assert.*;

import android.widget.ListView;

import org.junit.Test;

import java.time.Instant;
import java.util.Arrays;
import java.util.Map;

/** Alarms near the fix come from the site into the list and detail; dispatches to me show. */
public class AlarmDispatchTest extends ReportsTestBase {
    static final String ALARM = "6a0e5d7c-1f7b-4a8e-9a63-0d6f4d1c9a11";

    @Override
    void extraData(Map<String, Object> tables) {
        String now = Instant.now().toString();
        tables.put("patrolAlarms", Arrays.asList(row("id", ALARM, "type", "01", "timestamp", now, "theGeom", "{\"type\":\"Point\",\"coordinates\":[116.3913,39.9076]}")));
        tables.put("patrolAlarmDeals", Arrays.asList(row("patrol", "Ranger Li", "result", "on the way",
                "timestamp", now, "alarm", ALARM)));
    }

    @Test
    public void nearbyAlarmIsListedWithDetailAndDispatchesShow() throws Exception {
        AlarmsNearbyFragment nearby = (AlarmsNearbyFragment) open("AlarmsNearbyMainMenuButton");
        fix(116.3912, 39.9075);
        ListView list = nearby.getView().findViewById(R.id.nearbyalarms_List);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        AlarmsFragment alarms = (AlarmsFragment) open("g.AlarmsMainMenuButton");
        assertEquals(1, alarms.items.size());
        clickFirst(alarms.getView().findViewById(R.id.pois_rv));
        assertTrue(top() instanceof RecordDeFragment);

        AlarmDealFragment deals = (AlarmDealFragment) open(AlarmDealFragmentMenuButton.IMPL_NAME);
        assertEquals(1, deals.items.size());
        assertEquals("on the way", deals.items.get(0).getResult());
    }
}
