package com.apps.lifecycle;

import static org.junit.Assert.*;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dranotix.android.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {
    StubServer server;
    String base;
    Context app;

    @Before
    public void start() throws Exception {
        // the app is 1.0 (manifest); the update server lists 1.2
        Map<String, Object> data = new HashMap<>();
        data.put("users", Collections.emptyList());
        data.put("updates", Collections.singletonMap("frs",
                Collections.singletonList("1.2 {base}/android/appupdater/?code=frs")));
        server = new StubServer(data);
        base = server.start(0);
        app = RuntimeEnvironment.getApplication().getApplicationContext();
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    /** AppUpdater builds a fixed https URL; only that one method is pointed at the loopback server. */
    AppUpdater updater() {
        return new AppUpdater() {
            @Override
            public String buildDownloadUrl(Context context, String version) {
                return super.buildDownloadUrl(context, version).replace("https://updates.example", base);
            }
        };
    }

    @Test
    public void checksDownloadsAndInstallsNewVersion() throws Exception {
        String[] found = new String[2];
        CountDownLatch checked = new CountDownLatch(1);
        updater().checkVersionAsync(app, new UpdateService.CheckCallback() {
            @Override
            public void onCheckResult(String message) {
                checked.countDown();
            }

            @Override
            public void onCheckDone(String online, String url, String message) {
                found[0] = online;
                found[1] = url;
                checked.countDown();
            }
        });
        assertTrue(checked.await(20, TimeUnit.SECONDS));
        assertEquals("1.2", found[0]);
        assertEquals(base + "/android/appupdater/?code=frs", found[1]);
        assertTrue(updater().hasUpdate(app)); // the menu badge

        String[] saved = new String[1];
        CountDownLatch downloaded = new CountDownLatch(1);
        updater().downloadVersion(app, "1.2", found[1], new UpdateService.DownloadCallback() {
            @Override
            public void onDownloadResult(String message) {
                downloaded.countDown();
            }

            @Override
            public void onDownloadDone(String online, String localFile, String message) {
                saved[0] = localFile;
                downloaded.countDown();
            }
        });
        assertTrue(downloaded.await(20, TimeUnit.SECONDS));
        File apk = new File(saved[0]);
        assertTrue(apk.getName(), apk.length() > 0);

        AbstractMainMenuFragment.openApkFile(app, apk);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.dranotix.forestry.fileprovider", install.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void comparesVersionsWithTheServerList() {
        UpdateService.UpdateDelegate delegate = UpdateChecker.getApiContext(app).getApi(UpdateService.UpdateDelegate.class);
        String url = base + "/android/appupdater/?code=frs";
        String[][] results = new String[3][];
        String[] current = {"1.1.9", "1.2", "1.10"};
        for (int i = 0; i < 3; i++) {
            int n = i;
            delegate.checkUpdateWithName(app, "frs", current[i], url, (latest, cur, downloadUrl) -> results[n] = new String[]{latest, downloadUrl});
        }
        assertEquals(Arrays.asList("1.2", url), Arrays.asList(results[0])); // newer on the server
        assertNull(results[1][1]); // equal
        assertNull(results[2][1]); // older (1.10 > 1.2)
    }

    @Test
    public void patchQueryAtMostOncePerMinuteAndRestartDialogOnStatus12() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().clear().commit();
        SophixPatchHelper.queryPatchIfDue(prefs, 60000L);
        long queried = prefs.getLong("PATCH_QUERY_TIME", 0L);
        assertTrue(queried > 0);
        assertEquals(6, prefs.getInt("PATCH_STATUS", 0)); // the stand-in never has a patch
        prefs.edit().remove("PATCH_STATUS").commit();
        updater().checkVersionAsync(app, (online, url, message) -> { });
        assertFalse(prefs.contains("PATCH_STATUS"));
        assertEquals(queried, prefs.getLong("PATCH_QUERY_TIME", 0L));

        prefs.edit().putBoolean("SP_IS_FIRST_ENTER_APP", true).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        prefs.edit().putInt("PATCH_STATUS", 12).commit();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getText(2131755349).toString(), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // restart
        ShadowLooper.idleMainLooper();
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertFalse(prefs.contains("PATCH_STATUS"));
    }
}
