package com.dranotix.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextHolder;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityStore2;
import com.apps.lifecycle.ErrorCode;
import com.apps.lifecycle.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/** Job 47 and jobs.md §4: with MainService running, a login through AuthManager makes the hooks download their tables and the push poll deliver server changes. */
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
    public void loginDownloadsTablesAndReceivesPushes() throws Exception {
        // the systemParameters hook downloads the table the server holds
        SettingsStore settings = api.getApi(SettingsStore.class);
        waitFor(() -> "forestry:patrolRegions".equals(settings.get("gis.wms.water.mark")));
        // a change on the server is pushed as MsgEntity on topic://SystemMessage
        List<EntityStore2.Entity> got = new CopyOnWriteArrayList<>();
        EntityStore2.EntityCallback listener = got::add;
        api.getApi(EntityStore2.class).subscribe(listener);
        waitFor(() -> server.listeners("topic://SystemMessage") > 0);
        String id = "e45fb5fc-1798-4039-89f8-3b03e3447ea9";
        server.put("systemParameters", new HashMap<>(Map.of("id", id, "value", "other")), "ranger");
        waitFor(() -> got.stream().anyMatch(m -> "MsgEntity".equals(m.getType()) && id.equals(String.valueOf(m.getId()))));
    }
}
