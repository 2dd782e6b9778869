package com.dranotix.android.patrol;

import static org.junit.Assert.*;

import com.apps.lifecycle.BaseFragment;
import com.rallatra.patrol.PatrolPoi;

import org.junit.Test;

/** A form's save control reaches apply(): the marker form from its menu entry is saved and closed. */
public class FormSaveControlTest extends ReportsTestBase {
    @Test
    public void saveControlSavesTheMarkerAndLeaves() throws Exception {
        fix(116.3912, 39.9075);
        PoiFragment form = (PoiFragment) open("i.PoiMainMenuButton");
        fix(116.3912, 39.9075);
        type(form, R.id.poi_Comments, "eagle nest");
        form.getView().findViewById(R.id.app_action_bar_positive).performClick();
        confirm();
        assertEquals("eagle nest", BaseFragment.repository(api, PatrolPoi.class).get(1L).remark);
        assertFalse(form.isAdded());
    }
}
