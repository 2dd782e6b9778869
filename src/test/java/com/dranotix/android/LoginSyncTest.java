package com.dranotix.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextHolder;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.BaseFragment;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.EntityStore2;
import com.apps.lifecycle.ErrorCode;
import com.apps.lifecycle.SettingsStore;
import com.eldatec.aars.messaging.MnsManager;
import com.rallatra.patrol.SystemNotice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/** Job 47 and jobs.md §4: with MainService running, a login through AuthManager makes the hooks download their tables, the upload queue reaches the server and the push poll updates local rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class LoginSyncTest {
    private StubServer server;
    private ApiImplContext api;
    private org.robolectric.android.controller.ServiceController<MainService> service;

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        String base = server.start(0);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("single.sign.on.server", base + "/sso");
        api = ((ApiImplContextHolder) app).getApiImplContext();
        service = Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        // as AuthLoginFragment: log in, then choose the one site the SSO server offers
        AuthManager auth = api.getApi(AuthManager.class);
        auth.login("ranger", "ranger123", null, false);
        waitFor(() -> auth.getResult() != null && auth.getResult().getHeaders() != null && !auth.getResult().getHeaders().isEmpty());
        Map.Entry<String, String> site = auth.getResult().getHeaders().entrySet().iterator().next();
        auth.login("ranger", site.getValue(), site.getKey());
        waitFor(() -> {
            AuthRequestInfo r = auth.getRequest();
            return r != null && r.getUserId() != null && r.error() == ErrorCode.SUCCEEDED;
        });
    }

    @After
    public void tearDown() throws Exception {
        service.destroy(); // stops the background tasks so none outlives this test
        ((MnsManager) api.getApi(EntityStore2.class)).stopQueue(); // and the push poll
        server.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void loginDownloadsUploadsAndReceivesPushes() throws Exception {
        // the systemParameters hook downloads the table the server holds
        SettingsStore settings = api.getApi(SettingsStore.class);
        waitFor(() -> "forestry:patrolRegions".equals(settings.get("gis.wms.water.mark")));
        // PatrolBatteryTask saves a battery reading and queues it; the sync queue POSTs it
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 60).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        waitFor(() -> server.records("patrolBatteries").stream().anyMatch(r -> "60".equals(String.valueOf(r.get("level")))));
        // a server change is pushed as MsgEntity on topic://SystemMessage; SystemNoticeSync2 fetches that row (title = server field face)
        EntityStore<SystemNotice> notices = BaseFragment.repository(api, SystemNotice.class);
        waitFor(() -> server.listeners("topic://SystemMessage") > 0);
        UUID id = UUID.randomUUID();
        server.put("systemNotices", new HashMap<>(Map.of("id", id.toString(), "face", "before", "title", "text", "audience", "all")), "ranger");
        waitFor(() -> notices.findBy("syncId", id) != null);
        server.put("systemNotices", new HashMap<>(Map.of("id", id.toString(), "face", "after")), "ranger");
        waitFor(() -> "after".equals(notices.findBy("syncId", id).getTitle()));
    }
}
