package com.apps.lifecycle;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dranotix.android.MainActivity;
import com.dranotix.android.MainApplication;
import com.dranotix.android.SiteLogin;
import com.dranotix.android.gnss.LocatorSatelliteFragment;
import com.dranotix.android.gnss.R;
import com.dranotix.android.gnss.SpatialReferenceSetupFragment;
import com.dranotix.view.AppActionBar;
import com.eldatec.aars.gnss.CrsListAdapter;
import com.eldatec.aars.sets.SpatialReferenceSync;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.PrecisionModel;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.crs.GeographicCRS;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The GPS page, the display CRS and the my-place dialog, fed
 * with fixes through Robolectric's location manager (GpsStatus listeners kept by com.dranotix.android.GpsStatusShadow).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class GnssScreensTest {

    private MainActivity activity;
    private ShadowLocationManager gps;
    private StubServer server;
    private SiteLogin site;

    @Before
    public void start() throws Exception {
        site = new SiteLogin(server = new StubServer(), Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Application app = RuntimeEnvironment.getApplication();
        SiteLogin.filesOnDevice();
        gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    @After
    public void stop() throws Exception {
        site.stop();
    }

    /** As AuthLoginFragment, with the app's service running: the ranger's grants carry the GNSS entries. */
    private void login() throws InterruptedException {
        site.login();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        SiteLogin.waitFor(100, done);
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.widget_frame);
    }

    private Fragment openFromMenu(Class<? extends ViewItem> entry) {
        activity.showEmptyFragment(true);
        idle();
        for (AbstractMainMenuFragment.MenuButton b : views((ViewGroup) top().getView(), AbstractMainMenuFragment.MenuButton.class)) {
            if (entry.isInstance(b.menuItem)) {
                b.iconView.performClick();
                idle();
                return top();
            }
        }
        throw new AssertionError("no menu entry " + entry.getSimpleName());
    }

    private void fix(double lon, double lat) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLongitude(lon);
        l.setLatitude(lat);
        l.setAltitude(123.3);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        gps.simulateLocation(l);
        idle();
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private ValueFormatter formatter() {
        return activity.getApiContext().getApi(ValueFormatter.class);
    }

    /** One start and one login (the service's background work stays inside this test): my place, the GPS page and the display CRS. */
    @Test
    public void gnssJobsFromTheirEntries() throws Exception {
        serverSpatialReferenceBecomesTheDisplayCrs();
        storedSpatialReferenceIsShownWhenTheHookListensLate();
        myPlaceShowsAFix();
        gpsPageShowsTheFixAndDrivesTheNavigator();
        chosenProjectionChangesHowTheFixIsShown();
        setupKeepsAffineValuesAndLeavesUnasked();
        systemCreatedInTheEditorIsListed();
    }

    /** The server's parameter spatial.reference becomes the display CRS once the login has synced the parameters. */
    private void serverSpatialReferenceBecomesTheDisplayCrs() throws Exception {
        server.put("systemParameters", new HashMap<>(Map.of("id", UUID.randomUUID().toString(), "name", "spatial.reference",
                "label", "Display CRS", "type", "string", "value", "EPSG:4490")), null);
        assertEquals("EPSG:4326", formatter().getSpatialReference());
        login();
        waitFor(() -> "EPSG:4490".equals(formatter().getSpatialReference()));
    }

    /** The parameter sync is another hook's and may finish before this hook listens (the hooks hear the login in no
     *  fixed order): the stored value is shown when it starts to listen. */
    private void storedSpatialReferenceIsShownWhenTheHookListensLate() {
        SpatialReferenceSync hook = null;
        for (ServiceHook task : site.service.get().tasks) {
            hook = task instanceof SpatialReferenceSync ? (SpatialReferenceSync) task : hook;
        }
        hook.onLogout("ranger", null);
        formatter().setSpatialReference("EPSG:4326");
        hook.onLogin("ranger", "token");
        assertEquals("EPSG:4490", formatter().getSpatialReference());
    }

    /** My place, put in an empty cell of the grid as the long-press chooser stores it. */
    private void myPlaceShowsAFix() throws Exception {
        AbstractMapFragment.ButtonGridAdapter grid = ((AbstractMapFragment) top()).buttonAdapter;
        AbstractMapFragment.putGridButtonName(activity.getSharedPreferences("Map", 0), "MyPlaceMapViewButton", 0, 1, grid.rows, grid.columns);
        activity.showMapFragment(false);
        idle();
        AbstractMapFragment.MapButtonView cell = null;
        for (AbstractMapFragment.MapButtonView b : views(((AbstractMapFragment) top()).rootView, AbstractMapFragment.MapButtonView.class)) {
            if (b.item instanceof MyPlaceMapViewButton) {
                cell = b;
            }
        }
        assertNotNull(cell);
        cell.icon.performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        fix(116.4, 39.9);
        String lon = activity.getString(R.string.sts_longitude) + formatter().formatLongitude(116.4);
        waitFor(() -> shadowOf(dialog).getMessage().toString().contains(lon));
        dialog.dismiss();
    }

    /** The GPS page shows the fix; a route handed to the navigator (as "navigate" on a checkpoint) runs, pauses, stops. */
    private void gpsPageShowsTheFixAndDrivesTheNavigator() {
        Fragment page = openFromMenu(LocatorSatelliteMenuMapButton.class);
        assertTrue(page instanceof LocatorSatelliteFragment);
        // the sky and satellite views listen for satellite status
        assertFalse(gps.getGpsStatusListeners().isEmpty());
        fix(116.4, 39.9);
        assertEquals(formatter().formatLongitude(116.4), text(page, R.id.GpsLongitude));
        assertEquals(formatter().formatLatitude(39.9), text(page, R.id.GpsLatitude));
        assertEquals("123.3 m", text(page, R.id.GpsAltitude)); // the tenth as given, though 123.3 - 123 is 0.2999… in binary

        TrackingController navigator = activity.getApiContext().getApi(TrackingController.class);
        GeometryFactory gf = new GeometryFactory(new PrecisionModel(), 4326);
        navigator.configure(-1, 1, "Ridge gate", gf.createLineString(new Coordinate[]{
                new Coordinate(116.4, 39.9), new Coordinate(116.41, 39.91)}), 0);
        View start = page.getView().findViewById(R.id.NaviStart);
        start.performClick();
        idle();
        assertEquals(2, navigator.getStatus());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.SatelliteNavigation).getVisibility());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.NaviStop).getVisibility());
        start.performClick();
        idle();
        assertEquals(3, navigator.getStatus());
        page.getView().findViewById(R.id.NaviStop).performClick();
        idle();
        assertEquals(0, navigator.getStatus());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.SatelliteGpsLocation).getVisibility());
    }

    /** A projection chosen in the setup screen changes how the GPS page shows a fix. A parameter sync that the login
     *  still runs puts the site's system back, so the choice is made again until it stays. */
    private void chosenProjectionChangesHowTheFixIsShown() throws InterruptedException {
        Fragment[] page = {null};
        waitFor(() -> {
            SpatialReferenceSetupFragment setup = (SpatialReferenceSetupFragment) openFromMenu(SpatialReferenceSetupMenuMapButton.class);
            CheckBox projected = setup.getView().findViewById(R.id.set_CoordSys_HasProjection);
            if (!projected.isChecked()) {
                projected.performClick();
            }
            ((EditText) setup.getView().findViewById(R.id.set_CoordSys_OriginLongitude_et)).setText("117");
            setup.getView().findViewById(R.id.app_action_bar_positive).performClick();
            idle();
            assertTrue(formatter().getSpatialReference().startsWith("PROJCS["));
            page[0] = openFromMenu(LocatorSatelliteMenuMapButton.class);
            fix(117.5, 40.0);
            return formatter().getSpatialReference().startsWith("PROJCS[");
        });
        // Transverse Mercator, WGS84, central meridian 117, false easting 500000
        assertEquals(542697.02, Double.parseDouble(text(page[0], R.id.GpsEast).replaceAll("[^0-9.]", "")), 1.0);
        assertEquals(4429648.78, Double.parseDouble(text(page[0], R.id.GpsNorth).replaceAll("[^0-9.]", "")), 1.0);
    }

    /** An affine value saved in the setup screen is shown when it opens again, and back on the unchanged screen leaves it. */
    private void setupKeepsAffineValuesAndLeavesUnasked() {
        SpatialReferenceSetupFragment setup = (SpatialReferenceSetupFragment) openFromMenu(SpatialReferenceSetupMenuMapButton.class);
        ((EditText) setup.getView().findViewById(R.id.set_CoordSys_A_et)).setText("2");
        setup.getView().findViewById(R.id.app_action_bar_positive).performClick();
        idle();
        setup = (SpatialReferenceSetupFragment) openFromMenu(SpatialReferenceSetupMenuMapButton.class);
        assertEquals("2", text(setup, R.id.set_CoordSys_A_et));
        activity.onBackPressed();
        idle();
        assertNotSame(setup, top());
    }

    /** A geographic system made in the editor (create, CGCS2000 preset, name, OK) is listed by the manager. */
    private void systemCreatedInTheEditorIsListed() {
        Fragment manager = openFromMenu(SrsmManagerMenuButton.class);
        assertTrue(manager instanceof SrsManagerFragment);
        ((AppActionBar) manager.getView().findViewById(R.id.system_action_bar)).getButton("create").performClick();
        idle();
        SystemEditFragment editor = (SystemEditFragment) top();
        ((Spinner) editor.getView().findViewById(R.id.edit_system_type)).setSelection(1);
        idle();
        editor.getView().findViewById(R.id.edit_system_Ellipsoid_name).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        String name = "Site grid";
        ((EditText) editor.getView().findViewById(R.id.edit_system_name)).setText(name);
        ((AppActionBar) editor.getView().findViewById(R.id.edit_system_action_bar)).getButton("right").performClick();
        idle();
        assertSame(manager, top());
        // the list is read when the manager opens (AbstractActivity.showFragment adds the editor over it)
        manager = openFromMenu(SrsmManagerMenuButton.class);
        ListView list = manager.getView().findViewById(R.id.layer_manager_system);
        CoordinateReferenceSystem made = null;
        for (int i = 0; i < list.getCount(); i++) {
            CoordinateReferenceSystem crs = ((CrsListAdapter.CrsItem) list.getItemAtPosition(i)).crs;
            made = name.equals(crs.getName().toString()) ? crs : made;
        }
        assertTrue(made instanceof GeographicCRS);
    }

    private static <T extends View> List<T> views(ViewGroup group, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            } else if (child instanceof ViewGroup) {
                found.addAll(views((ViewGroup) child, type));
            }
        }
        return found;
    }
}
