package com.dranotix.android.patrol;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.apps.lifecycle.*;
import com.dranotix.android.*;
import com.eldatec.aars.messaging.MnsManager;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubs.server.StubServer;

/** Jobs 20-27: the app logged in (as GisJobsTest) against the replacement site; each screen opened from its main-menu entry. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public abstract class SiteJobsTestBase {
    static final String USER = "09e17ed3-3528-4b7d-bb4c-c581a3b9bfaf";
    StubServer server;
    ApiImplContext api;
    MainActivity activity;
    private ServiceController<MainService> service;

    /** Rows the site holds before the login. */
    void seed() { }

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        String base = server.start(0);
        seed();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("single.sign.on.server", base + "/sso");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("SP_IS_FIRST_ENTER_APP", true).commit();
        service = Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        api = ((ApiImplContextHolder) app).getApiImplContext();
        AuthManager auth = api.getApi(AuthManager.class);
        auth.login("ranger", "ranger123", null, false);
        waitFor(() -> auth.getResult() != null && auth.getResult().getHeaders() != null && !auth.getResult().getHeaders().isEmpty());
        Map.Entry<String, String> site = auth.getResult().getHeaders().entrySet().iterator().next();
        auth.login("ranger", site.getValue(), site.getKey());
        waitFor(() -> {
            AuthRequestInfo r = auth.getRequest();
            return r != null && r.getUserId() != null && r.error() == ErrorCode.SUCCEEDED;
        });
        Thread.sleep(3100); // the access voter rereads the user's scopes at most every 3 s
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        service.destroy(); // no background task, push poll or store query outlives the test
        ((MnsManager) api.getApi(EntityStore2.class)).stopQueue();
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        app.executor.shutdownNow();
        app.executor.awaitTermination(10, TimeUnit.SECONDS);
        server.stop();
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
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue("timed out", done.getAsBoolean());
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
        for (int i = 0; i < 60; i++) {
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

    static void confirm() {
        ((DialogBuilder) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    boolean serverHas(String res, String field, Object value) {
        return server.records(res).stream().anyMatch(r -> value.equals(r.get(field)));
    }
}
