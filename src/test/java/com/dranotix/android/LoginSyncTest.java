package com.dranotix.android;

import android.content.Intent;
import android.os.BatteryManager;

import com.apps.lifecycle.BaseFragment;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.SettingsStore;
import com.rallatra.patrol.SystemNotice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/** With MainService running, a login through AuthManager makes the hooks download their tables, the upload queue reaches the server and the push poll updates local rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class LoginSyncTest {
    private SiteLogin site;

    @Before
    public void setUp() throws Exception {
        site = new SiteLogin(new StubServer());
        site.login();
    }

    @After
    public void tearDown() throws Exception {
        site.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        SiteLogin.waitFor(0, done);
    }

    @Test
    public void loginDownloadsUploadsAndReceivesPushes() throws Exception {
        // the systemParameters hook downloads the table the server holds
        SettingsStore settings = site.api.getApi(SettingsStore.class);
        waitFor(() -> "forestry:patrolRegions".equals(settings.get("gis.wms.water.mark")));
        // PatrolBatteryTask saves a battery reading and queues it; the sync queue POSTs it
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 60).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        waitFor(() -> site.server.records("patrolBatteries").stream().anyMatch(r -> "60".equals(String.valueOf(r.get("level")))));
        // a server change is pushed as MsgEntity on topic://SystemMessage; SystemNoticeSync2 fetches that row (title = server field face)
        EntityStore<SystemNotice> notices = BaseFragment.repository(site.api, SystemNotice.class);
        waitFor(() -> site.server.listeners("topic://SystemMessage") > 0);
        UUID id = UUID.randomUUID();
        site.server.put("systemNotices", new HashMap<>(Map.of("id", id.toString(), "face", "before", "title", "text", "audience", "all")), "ranger");
        waitFor(() -> notices.findBy("syncId", id) != null);
        site.server.put("systemNotices", new HashMap<>(Map.of("id", id.toString(), "face", "after")), "ranger");
        waitFor(() -> "after".equals(notices.findBy("syncId", id).getTitle()));
    }
}
