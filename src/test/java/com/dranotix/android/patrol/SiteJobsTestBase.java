package com.dranotix.android.patrol;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.apps.lifecycle.*;
import com.dranotix.android.*;
import com.eldatec.aars.maps.Default3dMapProvider;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubs.server.StubServer;

/** The site jobs: the app logged in (SiteLogin) against the replacement site; each screen opened from its main-menu entry. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public abstract class SiteJobsTestBase {
    static final String USER = "09e17ed3-3528-4b7d-bb4c-c581a3b9bfaf";
    StubServer server;
    ApiImplContext api;
    MainActivity activity;
    SiteLogin site;

    /** Rows the site holds before the login. */
    void seed() { }

    /** The site's server, started from server-data.json. */
    StubServer newServer() throws java.io.IOException {
        return new StubServer();
    }

    @Before
    public void setUp() throws Exception {
        site = new SiteLogin(server = newServer(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        api = site.api;
        seed();
        site.login();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        site.stop();
    }

    static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new HashMap<>(Map.of("enabled", true, "deleted", false, "timestamp", System.currentTimeMillis()));
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        SiteLogin.waitFor(100, done);
    }

    Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.widget_frame);
    }

    /** Presses the entry's button in the main menu; returns the screen it opens. */
    @SuppressWarnings("unchecked")
    <T extends Fragment> T open(Class<?> entry) {
        activity.showEmptyFragment(true);
        idle();
        for (AbstractMainMenuFragment.MenuButton b : views(top().getView(), AbstractMainMenuFragment.MenuButton.class))
            if (entry.isInstance(b.menuItem)) {
                b.iconView.performClick();
                idle();
                return (T) top();
            }
        throw new AssertionError("no menu entry " + entry.getSimpleName());
    }

    /** Opens the entry again until its screen shows what the background sync brought. */
    @SuppressWarnings("unchecked")
    <T extends Fragment> T openWhen(Class<?> entry, Predicate<Fragment> ready) throws Exception {
        Throwable why = null;
        for (int i = 0; i < 1200; i++) {
            try {
                Fragment f = open(entry);
                if (ready.test(f)) return (T) f;
            } catch (RuntimeException | AssertionError e) {
                why = e;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(250);
        }
        throw new AssertionError("not ready: " + entry.getSimpleName(), why);
    }

    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        else if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    /** Presses the screen's save/OK control (BaseFragment wires it to apply()). */
    static void save(Fragment f) {
        f.getView().findViewById(R.id.app_action_bar_positive).performClick();
    }

    static void confirm() {
        ((DialogBuilder) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    boolean serverHas(String res, String field, Object value) {
        return server.records(res).stream().anyMatch(r -> value.equals(r.get(field)));
    }

    ShadowLocationManager gps;
    long time = System.currentTimeMillis() - 120_000;

    /** Patrol jobs' device: location allowed, GPS on, the app's files where the locator checks for them. */
    void device() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SiteLogin.filesOnDevice();
        gps = shadowOf(app.getSystemService(LocationManager.class));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** The named button put in grid cell (1,1) as the long-press chooser stores it, on the plain map engine; its cell pressed. */
    <T extends InfoWindow> T press(String name) throws Exception {
        for (int i = 0; i < 600; i++, Thread.sleep(500)) { // the grid shows it once the user's scopes are read
            if (!(top() instanceof AbstractMapFragment)) activity.showMapFragment(false);
            idle();
            AbstractMapFragment map = (AbstractMapFragment) top();
            AbstractMapFragment.putGridButtonName(map.prefs, name, 1, 1, map.buttonAdapter.rows, map.buttonAdapter.columns);
            if (map.getDelegate() instanceof Default3dMapProvider) activity.showMapFragment(false);
            else api.getService(MapViewSelectorButton.class).onViewClick(map, null);
            idle();
            for (AbstractMapFragment.MapButtonView b : views(((AbstractMapFragment) top()).rootView, AbstractMapFragment.MapButtonView.class))
                if (b.item != null && name.equals(BaseApplication.getImplName(b.item.getClass()))) {
                    b.icon.performClick();
                    idle();
                    @SuppressWarnings("unchecked") T item = (T) b.item;
                    return item;
                }
        }
        throw new AssertionError("no map button " + name);
    }

    float accuracy = 3; // of the next fixes, in metres

    /** A GPS fix at the speed (m/s) some seconds after the last; the locator thread handles it before the main looper runs. */
    void fix(double lon, double lat, float speed, int seconds) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLongitude(lon);
        l.setLatitude(lat);
        l.setAccuracy(accuracy);
        l.setSpeed(speed);
        l.setTime(time += seconds * 1000L);
        gps.simulateLocation(l);
        AbstractLocationThread locator = ((LocationProvider) api.getApi(LocationService.class)).gpsLocator;
        Looper looper = locator == null ? null : locator.getLooper();
        try {
            if (looper != null) shadowOf(looper).idle();
        } catch (IllegalStateException quitting) { // replaced when the last listener left
        }
        idle();
    }
}
