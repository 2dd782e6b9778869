package com.dranotix.android.patrol;

import static org.junit.Assert.*;


import org.junit.Test;

import java.util.Map;

/** A marker point with a photo from its menu entry, saved by the form's save control, then the marker list and its detail. */
public class PoiReportTest extends ReportsTestBase {
    @Test
    public void poiIsSavedUploadedAndListed() throws Exception {
        PoiFragment form = (PoiFragment) open("i.PoiMainMenuButton");
        fix(116.3912, 39.9075);
        pickPhoto(form::onPickMedia);
        form = (PoiFragment) top();
        type(form, R.id.poi_Comments, "eagle nest");
        save(form);
        confirm();
        assertFalse(form.isAdded());
        waitFor(() -> !server.records("patrolPois").isEmpty());
        Map<String, Object> sent = server.records("patrolPois").get(0);
        assertEquals(1, ((java.util.List<?>) sent.get("medium")).size());
        assertNotNull(sent.get("location"));

        PoisFragment list = (PoisFragment) open("j.PoisMainMenuButton");
        assertEquals(1, list.pois.size());
        clickFirst(list.getView().findViewById(R.id.pois_rv));
        assertTrue(top() instanceof RecordDeFragment);
    }
}
