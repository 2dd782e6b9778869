package com.apps.lifecycle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseFragmentTest {
    public static class Form extends BaseFragment {
        int cancels;

        @Override
        public boolean cancel() {
            cancels++;
            return true;
        }
    }

    @Test
    public void backWithUnsavedEditsAsksFirstAndLeavesAfterOk() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        activity.getSupportFragmentManager().beginTransaction().add(new Fragment(), "home").commitNow();
        Form form = new Form();
        activity.getSupportFragmentManager().beginTransaction().add(form, "form").addToBackStack("form").commit();
        ShadowLooper.idleMainLooper();
        assertFalse(form.onBackPressed());

        form.mHasModify = true;
        assertTrue(form.onBackPressed());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, form.cancels);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        form.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, form.cancels);
        assertFalse(form.mHasModify);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }
}
