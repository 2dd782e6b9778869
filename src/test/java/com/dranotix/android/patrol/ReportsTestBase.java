package com.dranotix.android.patrol;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.location.*;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.apps.lifecycle.*;
import com.dranotix.android.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import stubs.server.SmtpListener;
import stubs.server.StubServer;

/** The report tests: logged in (SiteLogin) against the replacement site and SMTP servers; files dir as GnssScreensTest. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public abstract class ReportsTestBase {
    StubServer server;
    SmtpListener smtp = new SmtpListener();
    ApiImplContext api;
    MainActivity activity;
    SiteLogin site;

    @Before
    public void startApp() throws Exception {
        Map<String, Object> data = StubServer.loadData();
        Map<String, Object> tables = (Map<String, Object>) data.get("data");
        List<Object> params = new ArrayList<>((List<?>) tables.get("systemParameters"));
        String[] kv = {"mail.smtp.host", "localhost", "mail.smtp.port", "" + smtp.start(), "mail.smtp.from", "patrol@forest.example",
                "mobile.alarm.sos", "13800000009;duty@forest.example"};
        for (int i = 0; i < kv.length; i += 2) {
            params.add(row("name", kv[i], "value", kv[i + 1]));
        }
        tables.put("systemParameters", params);
        // pick-list rows carry the face their table requires; the danger levels are the ones the site ships
        List<Object> picks = new ArrayList<>(List.of(row("name", "patrol.alarms.type", "value", "01", "label", "Fire", "face", "fire")));
        for (Object pick : (List<?>) tables.get("systemPickLists"))
            if ("system.danger.level".equals(((Map<?, ?>) pick).get("name"))) picks.add(pick);
        tables.put("systemPickLists", picks);
        extraData(tables);
        site = new SiteLogin(server = new StubServer(data), Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SEND_SMS);
        api = site.api;
        SiteLogin.filesOnDevice();
        site.login();
        waitFor(() -> api.getApi(SettingsStore.class).get("mobile.alarm.sos") != null
                && api.getService(OptionProvider.class).get("system.danger.level", null).hasNext());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    void extraData(Map<String, Object> tables) { }

    @After
    public void stop() throws Exception {
        site.stop();
        smtp.stop();
    }

    static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", UUID.randomUUID().toString());
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        SiteLogin.waitFor(500, done);
    }

    Fragment open(String name) {
        ViewItem item = api.getApiByName(name, ViewItem.class);
        assertTrue(name, item.isAuthorized());
        ((AbstractViewListenerFragment) item).onViewClick(top(), null);
        idle();
        return top();
    }

    Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.widget_frame);
    }

    void clickFirst(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewById(R.id.item_card).performClick();
        idle();
    }

    static void type(Fragment f, int id, String text) {
        ((TextView) f.getView().findViewById(id)).setText(text);
    }

    float accuracy = 3; // of the next fixes, in metres

    void fix(double lon, double lat) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLongitude(lon);
        l.setLatitude(lat);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        org.robolectric.shadows.ShadowLocationManager lm = shadowOf(activity.getSystemService(LocationManager.class));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        lm.simulateLocation(l);
        idle();
    }

    /** Sends the fix until the form has taken it (a fix sent before its listener listens is lost). */
    void fix(double lon, double lat, BooleanSupplier taken) throws InterruptedException {
        waitFor(() -> {
            fix(lon, lat);
            return taken.getAsBoolean();
        });
    }

    void pickPhoto(Runnable mediaButton) throws Exception {
        File photo = new File(activity.getCacheDir(), "IMG_" + System.nanoTime() + ".jpg");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(2, 2, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
        mediaButton.run();
        idle();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
    }

    /** Presses the form's save control (BaseFragment wires it to apply()). */
    static void save(Fragment f) {
        f.getView().findViewById(R.id.app_action_bar_positive).performClick();
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
