package com.eldatec.aars.auth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.FragmentHost;
import com.apps.lifecycle.UpdateChecker;
import com.dranotix.android.auth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class QuitGuardTest {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final FragmentHost host = new FragmentHost() {
        public void setBarsVisible(boolean visible, boolean allowAnim) { }
        public void setTitleVisible(boolean visible) { }
        public void setLoading(boolean loading) { }
        public void refresh() { }
        public void showFragment(Fragment newFragment, boolean push) { }
        public ApiImplContext getApiContext() { return UpdateChecker.getApiContext(RuntimeEnvironment.getApplication()); }
        public Activity getActivity() { return activity; }
    };
    /** mobile.quit.password as the server's parameters would give it */
    final QuitGuard guard = new QuitGuard() {
        @Override
        public String getQuitPassword(FragmentHost h) {
            return "1234";
        }
    };

    static void click(AlertDialog dialog, int id) {
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    AlertDialog enterPassword(String password) {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.edThreshold)).setText(password);
        click(prompt, R.id.btn_confirm);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void wrongPasswordKeepsTheAppOpen() {
        assertFalse(guard.onBackPressed(host));
        AlertDialog hint = enterPassword("4321");
        assertNotNull(hint.findViewById(R.id.btn_queding));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rightPasswordThenCloseFinishesAndPausesAuthOnNextStart() {
        assertFalse(guard.onBackPressed(host));
        AlertDialog exit = enterPassword("1234");
        // not logged in: no redirect URI, so no "log out" button
        assertEquals(View.GONE, exit.findViewById(R.id.btn_cancellation).getVisibility());
        click(exit, R.id.btn_close);
        assertTrue(activity.isFinishing());
        assertTrue(QuitGuard.exitCancelled);
        assertTrue(guard.onBackPressed(host)); // the finish itself passes without a prompt

        new QuitGuard().onStart(host); // the next start acts on the choice once
        assertFalse(QuitGuard.exitCancelled);
    }
}
