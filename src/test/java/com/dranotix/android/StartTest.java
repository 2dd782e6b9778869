package com.dranotix.android;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.apps.lifecycle.AbstractMapFragment;
import com.dranotix.android.auth.AuthLoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The program's start: Sophix stand-in to MainApplication, privacy consent, MainActivity's start sequence. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartAsksForConsentThenMainActivityStartsUp() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app.getApplicationContext() instanceof MainApplication);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(first.isFinishing());
        Intent privacy = shadowOf(first).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());

        PrivacyActivity consent = Robolectric.buildActivity(PrivacyActivity.class, privacy).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(consent.dialog.isShowing());
        consent.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(prefs.getBoolean("SP_IS_FIRST_ENTER_APP", false));
        assertTrue(consent.isFinishing());
        Intent restart = shadowOf(consent).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertFalse(main.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // first run: version stored, default map buttons saved, map shown, login opened on top
        assertTrue(prefs.getLong("AppVersion", 0) > 0);
        assertTrue(app.getSharedPreferences("Map", 0).getAll().containsValue("AlarmFragmentMapViewButton"));
        Fragment shown = main.getSupportFragmentManager().findFragmentById(android.R.id.widget_frame);
        assertTrue(shown instanceof AbstractMapFragment);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(AuthLoginFragment.class.getName(), login.getStringExtra("activity.fragment.classname"));
        // 5 s later the update services run, which also query the hot patch
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(prefs.contains("PATCH_QUERY_TIME"));
    }

    @Test
    public void exitLeavesConsentUnset() {
        PrivacyActivity consent = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        consent.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(consent.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(consent).contains("SP_IS_FIRST_ENTER_APP"));
        assertNull(shadowOf(consent).getNextStartedActivity());
    }
}
