package com.eldatec.aars.auth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.apps.lifecycle.AuthStorage;
import com.apps.lifecycle.DialogBuilder;
import com.apps.lifecycle.HttpClient;
import com.dranotix.android.MainActivity;
import com.dranotix.android.MainApplication;
import com.dranotix.android.SiteLogin;
import com.dranotix.android.auth.AuthLoginChangeFragment;
import com.dranotix.android.auth.AuthLoginFragment;
import com.dranotix.android.auth.R;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubs.server.StubServer;

/** Reset password from the login screen's "forgot password" link: the code sent to the ranger's phone, two new
 *  passwords (a mismatch is refused), then the site takes a login with the new password and the resend countdown ends
 *  with the screen. A login from the screen closes it, and the work the screen posted ends with it. Change password
 *  from the menu's user name: a wrong original password shows the failure. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the reset, then the screen's login: a login stays in this JVM's storage, and the login screen of a logged-in app closes
public class ResetPasswordTest {
    static final String PHONE = "13800000001";
    private SiteLogin site;
    private ActivityController<MainActivity> loginScreen;
    private MainActivity login;

    @Before
    public void setUp() throws Exception {
        site = new SiteLogin(new StubServer(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent screen = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class) // the login screen, as the map opens it
                .putExtra("activity.fragment.classname", AuthLoginFragment.class.getName());
        loginScreen = Robolectric.buildActivity(MainActivity.class, screen).setup();
        login = loginScreen.get();
        SiteLogin.waitFor(100, () -> login.findViewById(R.id.login_forget_password) != null);
    }

    @After
    public void tearDown() throws Exception {
        site.stop();
    }

    void type(int id, String text) {
        ((TextView) login.findViewById(id)).setText(text);
    }

    void press(int id) {
        login.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void codeFromThePhoneThenNewPasswordLogsIn() throws Exception {
        press(R.id.login_forget_password);
        type(R.id.user_name, PHONE);
        press(R.id.receive_msg);
        SiteLogin.waitFor(100, () -> site.server.captcha(PHONE) != null);
        type(R.id.user_msg, "x" + site.server.captcha(PHONE)); // a mistyped code is refused
        press(R.id.bt_ok);
        SiteLogin.waitFor(100, () -> login.getString(R.string.notifice_user_phone_or_msg_error).equals(((TextView) login.findViewById(R.id.user_status)).getText().toString()));
        type(R.id.user_msg, site.server.captcha(PHONE));
        press(R.id.bt_ok);
        SiteLogin.waitFor(100, () -> login.findViewById(R.id.relative_reset_password).getVisibility() == View.VISIBLE);

        type(R.id.user_password_1, "forest2024");
        type(R.id.user_password_2, "forest2025");
        press(R.id.bt_ok);
        assertEquals(login.getString(R.string.notifice_user_password_error), ((TextView) login.findViewById(R.id.user_status)).getText().toString());

        type(R.id.user_password_2, "forest2024");
        press(R.id.bt_ok);
        SiteLogin.waitFor(100, () -> ShadowDialog.getLatestDialog() instanceof DialogBuilder && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(login.getString(R.string.AuthChangePasswordSucceed), shadowOf((DialogBuilder) ShadowDialog.getLatestDialog()).getMessage().toString());
        ((DialogBuilder) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)); // the rest of the resend countdown
        assertTrue(login.findViewById(R.id.login_forget_password).isShown());

        AuthStorage sso = site.api.getApi(AuthStorage.class);
        assertEquals("ranger", sso.login(site.api.getApi(HttpClient.class), "ranger", "forest2024").getToken());
    }

    @Test
    public void codeAskedOfflineShowsTheFailure() throws Exception {
        press(R.id.login_forget_password);
        type(R.id.user_name, PHONE);
        shadowOf(login.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null); // the phone is offline
        press(R.id.receive_msg);
        SiteLogin.waitFor(100, () -> ((TextView) login.findViewById(R.id.user_status)).getText().length() > 0);
    }

    @Test
    public void loginClosesTheScreenAndEndsTheWorkItPosted() throws Exception {
        site.startService();
        type(R.id.et_username, "ranger");
        type(R.id.et_password, "ranger123");
        press(R.id.is_protocol_privacy);
        login.findViewById(R.id.bt_login).performClick();
        // one task at a time: the login closes the screen while its recheck tick is still posted
        for (int i = 0; i < 3000 && !login.isFinishing(); i++, Thread.sleep(100))
            shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(login.isFinishing());
        loginScreen.pause().stop().destroy(); // as Android destroys a finished activity
        shadowOf(Looper.getMainLooper()).idle(); // the tick runs after the screen and ends with it
    }

    @Test
    public void wrongOriginalPasswordShowsTheFailure() throws Exception {
        site.login();
        login = Robolectric.buildActivity(MainActivity.class).setup().get(); // the map: the login screen closes on the login
        login.showEmptyFragment(true);
        SiteLogin.waitFor(100, () -> login.findViewById(R.id.main_menu_label) != null && login.findViewById(R.id.main_menu_label).hasOnClickListeners());
        press(R.id.main_menu_label);
        press(R.id.auth_change_password);
        type(R.id.login_change_pwd, "wrong");
        type(R.id.login_change_pwd_new, "forest2024");
        type(R.id.login_change_pwd_again, "forest2024");
        press(R.id.login_btn_change);
        SiteLogin.waitFor(100, () -> ShadowDialog.getLatestDialog() instanceof DialogBuilder && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(login.getString(R.string.AuthChangePasswordFailed), shadowOf((DialogBuilder) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertNull(((AuthLoginChangeFragment) login.getSupportFragmentManager().findFragmentById(android.R.id.widget_frame)).progressDialog);
    }
}
