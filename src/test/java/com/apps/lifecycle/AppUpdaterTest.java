package com.apps.lifecycle;

import static org.junit.Assert.*;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.dranotix.android.AppLauncher;
import com.dranotix.android.MainActivity;
import com.dranotix.android.MainApplication;
import com.dranotix.android.SiteLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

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
        AppLauncher.pointAt(RuntimeEnvironment.getApplication(), base);
        app = RuntimeEnvironment.getApplication().getApplicationContext();
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    static DialogBuilder dialogShowing() throws InterruptedException {
        SiteLogin.waitFor(100, () -> ShadowDialog.getLatestDialog() instanceof DialogBuilder && ShadowDialog.getLatestDialog().isShowing());
        return (DialogBuilder) ShadowDialog.getLatestDialog();
    }

    /** The main menu's version label checks the update server: download, install prompt, and the badge on the menu. */
    @Test
    @Config(application = MainApplication.class)
    public void versionLabelDownloadsAndInstallsNewVersion() throws Exception {
        Map<String, Object> data = StubServer.loadData(); // the site's users and an update to 1.2
        data.put("updates", Collections.singletonMap("frs", Collections.singletonList("1.2 {base}/android/appupdater/?code=frs")));
        SiteLogin site = new SiteLogin(new StubServer(data), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        try {
            shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
            site.login();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            activity.showEmptyFragment(true);
            SiteLogin.waitFor(100, () -> activity.findViewById(R.id.main_menu_version) != null && activity.findViewById(R.id.main_menu_version).hasOnClickListeners());
            assertEquals(View.GONE, activity.findViewById(R.id.main_menu_version_newer).getVisibility());
            assertEquals("1.0.0", ((TextView) activity.findViewById(R.id.main_menu_version)).getText().toString()); // 1.0 and AppUpdater's code 0
            activity.findViewById(R.id.main_menu_version).performClick();
            DialogBuilder offer = dialogShowing();
            assertEquals(activity.getString(R.string.app_download_new_version), shadowOf(offer).getTitle().toString());
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            SiteLogin.waitFor(100, () -> ShadowDialog.getLatestDialog() != offer && ShadowDialog.getLatestDialog().isShowing());
            DialogBuilder install = dialogShowing();
            assertEquals(activity.getString(R.string.app_update), shadowOf(install).getTitle().toString());
            install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            Intent apk; // the activities started before: the login screen over the map
            do apk = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); while (apk != null && !Intent.ACTION_VIEW.equals(apk.getAction()));
            assertEquals("com.dranotix.forestry.fileprovider", apk.getData().getAuthority());
            assertEquals("application/vnd.android.package-archive", apk.getType());
            MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get(); // the menu built anew shows the badge
            again.showEmptyFragment(true);
            SiteLogin.waitFor(100, () -> again.findViewById(R.id.main_menu_version_newer) != null
                    && again.findViewById(R.id.main_menu_version_newer).getVisibility() == View.VISIBLE);
        } finally {
            site.stop();
        }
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
        new AppUpdater().checkVersionAsync(app, (online, url, message) -> { });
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
