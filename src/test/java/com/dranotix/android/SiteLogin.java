package com.dranotix.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.apps.lifecycle.*;
import com.eldatec.aars.auth.AuthImpl;
import com.eldatec.aars.auth.ConnectivitySyncManager;
import com.eldatec.aars.auth.SyncUser;
import com.eldatec.aars.auth.UserWebsiteSyncTask;
import com.eldatec.aars.hateoas.EntitySyncTasks;
import com.eldatec.aars.messaging.MnsManager;
import com.rallatra.patrol.PatrolManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/**
 * Test set-up shared by the tests that log in: the constructor starts the replacement server, points
 * single.sign.on.server and app.update.server at it and grants the permissions; login() starts MainService and logs in as AuthLoginFragment;
 * stop() ends the service, push poll and worker threads, so none outlives the test, and the server.
 */
public class SiteLogin {
    public final StubServer server;
    public final ApiImplContext api;
    public ServiceController<MainService> service;

    public SiteLogin(StubServer server, String... permissions) throws Exception {
        this.server = server;
        Application app = RuntimeEnvironment.getApplication();
        AppLauncher.pointAt(app, server.start(0));
        shadowOf(app).grantPermissions(permissions);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("SP_IS_FIRST_ENTER_APP", true).commit();
        api = ((ApiImplContextHolder) app).getApiImplContext();
    }

    public void startService() {
        if (service == null) service = Robolectric.buildService(MainService.class).create().startCommand(0, 1);
    }

    /** Starts MainService if not yet started, logs in, then chooses the one site the SSO server offers. */
    public void login() throws InterruptedException {
        startService();
        AuthManager auth = api.getApi(AuthManager.class);
        auth.login("ranger", "ranger123", null, false);
        String site = server.getBaseUrl() + "/frs"; // the site this server offers; the stored list may be an earlier start's
        waitFor(100, () -> auth.getResult() != null && auth.getResult().getWebsites() != null && auth.getResult().getWebsites().containsKey(site));
        auth.login("ranger", auth.getResult().getWebsites().get(site), site);
        waitFor(100, () -> {
            AuthRequestInfo r = auth.getRequest();
            return r != null && r.getUserId() != null && r.error() == ErrorCode.SUCCEEDED;
        });
        AuthChecker voter = api.getApi(AuthChecker.class);
        String scope = auth.getRequest().getScopes().iterator().next();
        // the access voter rereads the user's scopes at most every 3 s: wait until it grants one of them
        waitFor(100, () -> voter.authorize(scope, AuthChecker.HttpMethod.GET) == AuthChecker.AuthResult.GRANTED);
    }

    /**
     * Starts MainService and MainActivity, whose map and menu buttons ask the access voter with no user yet, then logs
     * in: the sync hooks asking at the login must still be granted the user's tables.
     */
    public MainActivity startActivityThenLogin() throws InterruptedException {
        startService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        login();
        return activity;
    }

    public void stop() throws Exception {
        if (service != null) {
            service.destroy();
            BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
            // work the ended app still hands on (a late login notice) is dropped, not thrown into the next test
            ((java.util.concurrent.ThreadPoolExecutor) app.executor).setRejectedExecutionHandler(new java.util.concurrent.ThreadPoolExecutor.DiscardPolicy());
            // the login notices and the table syncs have workers of their own: the ended app's must not reach the next
            // test, which opens the same database files (the first test's storage stays for the JVM)
            AuthImpl auth = (AuthImpl) api.getApi(AuthManager.class);
            auth.unregisterAll();
            auth.executor.shutdownNow();
            app.executor.shutdownNow(); // no worker thread queries the content provider after the test
            auth.executor.awaitTermination(60, TimeUnit.SECONDS);
            app.executor.awaitTermination(60, TimeUnit.SECONDS);
            ((MnsManager) api.getApi(EntityStore2.class)).stopQueue(); // after the notices that may start it again
            for (UserSession user : ((ConnectivitySyncManager) api.getApi(UriHandler.class)).syncTasks)
                for (Connection site : ((SyncUser) user).activeSyncs)
                    for (ConnectionStateListener sync : ((UserWebsiteSyncTask) site).syncTasks)
                        if (sync instanceof EntitySyncTasks) {
                            ((EntitySyncTasks) sync).unregisterObserver();
                            ((EntitySyncTasks) sync).executor.shutdownNow();
                            ((EntitySyncTasks) sync).executor.awaitTermination(60, TimeUnit.SECONDS);
                        }
            PatrolManager.instance = null; // one per process: the next test's app makes its own
        }
        server.stop();
    }

    /** Puts the app's files under /data/data/<package>: the locator checks that it runs on a device. */
    public static void filesOnDevice() {
        Application app = RuntimeEnvironment.getApplication();
        File files = new File("/data/data/" + app.getPackageName() + "/files");
        assertTrue(files.isDirectory() || files.mkdirs());
        ReflectionHelpers.setField(app.getBaseContext(), "mFilesDir", files);
    }

    /** Runs the main looper on by idleMillis at a time (3000 times at most) until done holds. */
    public static void waitFor(long idleMillis, BooleanSupplier done) throws InterruptedException {
        boolean held = false;
        for (int i = 0; i < 3000 && !(held = done.getAsBoolean()); i++, Thread.sleep(100))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(idleMillis));
        assertTrue("timed out", held);
    }
}
