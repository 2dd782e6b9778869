package com.eldatec.aars.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.apps.lifecycle.ApiException;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiStateException;
import com.apps.lifecycle.ApiImplContextHolder;
import com.apps.lifecycle.AuthResultInfo;
import com.apps.lifecycle.AuthStorage;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.ServerException;
import com.dranotix.android.MainApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StubServer;

/** The SSO login of SsoAuthApi against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class SsoLoginTest {
    private StubServer server;
    private String base;
    private ApiImplContext api;

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        base = server.start(0);
        Application app = RuntimeEnvironment.getApplication();
        // single.sign.on.server is manifest meta-data; point it at this run's port
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("single.sign.on.server", base + "/sso");
        api = ((ApiImplContextHolder) app).getApiImplContext();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void goodPasswordGivesUserAndSites() {
        AuthResultInfo me = api.getApi(AuthStorage.class).login(api.getApi(HttpClient.class), "ranger", "ranger123");
        assertEquals("ranger", me.getToken());
        assertTrue(me.getWebsites().containsKey(base + "/frs"));
    }

    @Test
    public void wrongPasswordIsRefused() {
        try {
            api.getApi(AuthStorage.class).login(api.getApi(HttpClient.class), "ranger", "wrong");
            fail("logged in with a wrong password");
        } catch (ApiException e) {
            // SyncUser reports any refusal other than network or server trouble as BAD_CREDENTIALS
            assertFalse(e instanceof ApiStateException || e instanceof ServerException);
        }
    }
}
