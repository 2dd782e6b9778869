package com.dranotix.android.patrol;

import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;

import com.apps.lifecycle.BaseFragment;
import com.rallatra.patrol.PatrolPoiDeal;

import org.junit.Test;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Map;

/**
 * A marker point with a photo from its menu entry, saved by the form's save control, then the marker
 * list and its detail; the site's handling record is pushed and fetched; after the newest marker is deleted from
 * the list, the next one saved is uploaded too.
 */
public class PoiReportTest extends ReportsTestBase {
    @Test
    public void poiIsSavedUploadedAndListed() throws Exception {
        PoiFragment first = (PoiFragment) open("i.PoiMainMenuButton");
        fix(116.3912, 39.9075, () -> first.state != null && first.state.location != null);
        PoiFragment form = first;
        pickPhoto(form::onPickMedia);
        form = (PoiFragment) top();
        type(form, R.id.poi_Comments, "eagle nest");
        save(form);
        confirm();
        assertFalse(form.isAdded());
        assertFalse(form.locator.isListening()); // the closed form no longer listens for fixes
        waitFor(() -> !server.records("patrolPois").isEmpty());
        Map<String, Object> sent = server.records("patrolPois").get(0);
        assertEquals(1, ((java.util.List<?>) sent.get("medium")).size());
        assertNotNull(sent.get("location"));

        PoisFragment list = (PoisFragment) open("j.PoisMainMenuButton");
        assertEquals(1, list.pois.size());
        clickFirst(list.getView().findViewById(R.id.pois_rv));
        assertTrue(top() instanceof RecordDeFragment);

        // the site's clock gives microseconds; the fetched record keeps the time to the millisecond
        Instant handled = Instant.now().truncatedTo(ChronoUnit.SECONDS).plusNanos(123456000);
        server.put("patrolPoiDeals", row("patrol", "ranger", "result", "checked", "timestamp", handled.toString(),
                "poi", sent.get("id")), "ranger");
        waitFor(() -> BaseFragment.repository(api, PatrolPoiDeal.class).get(1L) != null);
        assertEquals("checked", BaseFragment.repository(api, PatrolPoiDeal.class).get(1L).getResult());
        assertEquals(handled.toEpochMilli(), BaseFragment.repository(api, PatrolPoiDeal.class).get(1L).timestamp.getTime());

        list = (PoisFragment) open("j.PoisMainMenuButton");
        RecyclerView rows = list.getView().findViewById(R.id.pois_rv);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        rows.findViewById(R.id.item_card).performLongClick();
        list.getView().findViewById(R.id.btn_delete).performClick();
        confirm();
        assertTrue(list.pois.isEmpty());
        PoiFragment second = (PoiFragment) open("i.PoiMainMenuButton");
        fix(116.3914, 39.9077, () -> second.state != null && second.state.location != null);
        form = second;
        type(form, R.id.poi_Comments, "second nest");
        save(form);
        confirm();
        waitFor(() -> server.records("patrolPois").size() == 2);
    }
}
