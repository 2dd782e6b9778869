package com.apps.lifecycle;

import android.support.v4.app.FragmentActivity;
import android.widget.Spinner;

import com.dranotix.android.gnss.R;

import org.geotools.referencing.ReferencingFactoryFinder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;

/** The vertical tab of the CRS editor: the two spinner picks become the system's WKT. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VerticalFragmentTest {
    @Test
    public void spinnerPicksGiveVerticalWkt() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        VerticalFragment tab = new VerticalFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        ShadowLooper.idleMainLooper();

        ((Spinner) tab.getView().findViewById(R.id.edit_system_vertica_cs)).setSelection(5);
        ((Spinner) tab.getView().findViewById(R.id.edit_system_vertica_datum)).setSelection(1);
        ShadowLooper.idleMainLooper();
        String wkt = tab.buildWkt("Yellow Sea 1985");
        assertEquals("VERT_CS[\"Yellow Sea 1985\", \n  VERT_DATUM[\"Yellow Sea 1985\", 2005], \n"
                + "  UNIT[\"m\", 1.0], \n  AXIS[\"Gravity-related height\", UP]]", wkt);
        assertEquals(wkt, ReferencingFactoryFinder.getCRSFactory(null).createFromWKT(wkt).toWKT());
    }
}
