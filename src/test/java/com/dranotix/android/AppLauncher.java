package com.dranotix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.StubServer;

/**
 * The README's start command (not a test: surefire runs it only when named, -Dtest=AppLauncher).
 * Starts the replacement server on loopback, points single.sign.on.server at it, starts the program from
 * MainActivity in Robolectric, follows the activities it starts, and prints each screen's visible views
 * (class, id, text) whenever they change. -Dseconds=N runs the start sequence that long (default 20);
 * -Dclicks=Agree,... clicks the visible views with those texts, in order, as they appear.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        StubServer server = new StubServer();
        String base = server.start(Integer.getInteger("port", 0));
        Application app = RuntimeEnvironment.getApplication();
        pointAt(app, base + "/sso");
        // the person at the device allows the storage the start asks for
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        System.out.println("server: " + base + "  single.sign.on.server=" + base + "/sso");
        List<String> clicks = new ArrayList<>();
        String c = System.getProperty("clicks", "");
        if (!c.isEmpty()) clicks.addAll(Arrays.asList(c.split(",")));
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String last = "";
        for (int s = 0; s < Integer.getInteger("seconds", 20); s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> cls =
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(cls, next).setup().get();
                continue;
            }
            StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName()
                    + (activity.isFinishing() ? " (finishing)" : "") + "\n");
            dump(activity.getWindow().getDecorView(), "  ", out);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                out.append("== dialog\n");
                dump(dialog.getWindow().getDecorView(), "  ", out);
            }
            if (!out.toString().equals(last)) System.out.print(last = out.toString());
            if (!clicks.isEmpty() && click(dialog != null && dialog.isShowing()
                    ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView(), clicks.get(0))) {
                System.out.println("-- clicked " + clicks.remove(0));
            }
        }
        server.stop();
    }

    static void pointAt(Application app, String sso) {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (info.applicationInfo.metaData == null) info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("single.sign.on.server", sso);
    }

    private static void dump(View v, String indent, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (v.getId() > 0) {
            try {
                id = " #" + v.getResources().getResourceEntryName(v.getId());
            } catch (Exception ignored) {
            }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            out.append(indent).append(v.getClass().getSimpleName()).append(id).append(text).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + " ", out);
        }
    }

    private static boolean click(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v.performClick();
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (click(g.getChildAt(i), text)) return true;
        }
        return false;
    }
}
