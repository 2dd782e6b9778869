package com.dranotix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.server.StubServer;

/**
 * The README's start command (not a test: surefire runs it only when named, -Dtest=AppLauncher).
 * Starts the replacement server on loopback, points single.sign.on.server and app.update.server at it, and plays
 * Android's part for the program started from MainActivity in Robolectric: runs each service the app starts (created
 * once, onStartCommand per start), keeps the started activities as a stack (a finished top shows the one below; the
 * manifest's launch mode decides), mounts external storage, and prints the top screen's visible views (class, id,
 * text) whenever they change. -Dseconds=N runs that long (default 20); -Dtype=id=text,... fills those fields when
 * they show; -Dclicks=text,@string,#id,... clicks the visible views with those texts, string resources or ids, in
 * order, as they appear (a spinner's entry with the text is chosen). -Dfix=lon,lat[,accuracy] plays the device's
 * GPS: location allowed, GPS on, and that fix, fresh, every second.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;

    @Test
    public void run() throws Exception {
        StubServer server = new StubServer();
        String base = server.start(Integer.getInteger("port", 0));
        pointAt(app, base);
        // the person at the device allows the storage the start asks for; the device's card is mounted
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String fix = System.getProperty("fix");
        ShadowLocationManager gps = null;
        if (fix != null) { // the person allows location; the device's GPS is on (the locator checks it runs on a device)
            shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
            SiteLogin.filesOnDevice();
            gps = shadowOf(app.getSystemService(LocationManager.class));
            gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        }
        System.out.println("server: " + base + "  single.sign.on.server=" + base + "/sso");
        List<String> clicks = new ArrayList<>();
        String c = System.getProperty("clicks", "");
        if (!c.isEmpty()) clicks.addAll(Arrays.asList(c.split(",")));
        Map<String, String> types = new LinkedHashMap<>();
        for (String t : System.getProperty("type", "").split(","))
            if (t.contains("=")) types.put(t.substring(0, t.indexOf('=')), t.substring(t.indexOf('=') + 1));
        stack.push(Robolectric.buildActivity(MainActivity.class).setup());
        String last = "";
        for (int s = 0; s < Integer.getInteger("seconds", 20); s++) {
            if (gps != null) gps.simulateLocation(location(fix));
            long tick = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(Math.max(0, tick + 1000 - System.currentTimeMillis())); // the app's own threads get the second too
            if (androidsPart()) {
                s--;
                continue;
            }
            if (stack.isEmpty()) break;
            Activity activity = stack.peek().get();
            Dialog dialog = ShadowDialog.getLatestDialog();
            View screen = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
            types.entrySet().removeIf(t -> type(screen, t.getKey(), t.getValue()));
            StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
            dump(activity.getWindow().getDecorView(), "  ", out);
            if (screen != activity.getWindow().getDecorView()) {
                out.append("== dialog\n");
                dump(screen, "  ", out);
            }
            if (!out.toString().equals(last)) System.out.print(last = out.toString());
            if (!clicks.isEmpty() && clicks.get(0).matches("~\\d+")) { // ~N lets N seconds pass before the next click
                int left = Integer.parseInt(clicks.get(0).substring(1)) - 1;
                if (left > 0) clicks.set(0, "~" + left); else clicks.remove(0);
            } else if (!clicks.isEmpty() && click(screen, clicks.get(0))) {
                System.out.println("-- clicked " + clicks.remove(0));
            }
        }
        while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
        for (ServiceController<? extends Service> service : services.values()) service.destroy();
        for (String res : System.getProperty("show", "").split(",")) // what the server holds of these when the run ends
            if (!res.isEmpty()) System.out.println("server holds " + res + ": " + server.records(res));
        server.stop();
    }

    /** Does what Android does between two looper turns; true when something changed. */
    private boolean androidsPart() throws Exception {
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent != null && intent.getComponent() != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, ++startId);
            return true;
        }
        intent = shadowOf(app).getNextStartedActivity();
        if (intent != null && intent.getComponent() != null) {
            String name = intent.getComponent().getClassName();
            int mode = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (ActivityController<? extends Activity> a : stack) a.get().finish();
            } else if (mode != ActivityInfo.LAUNCH_MULTIPLE && !stack.isEmpty()) {
                boolean found = false;
                for (ActivityController<? extends Activity> a : stack) found |= a.get().getClass().getName().equals(name);
                boolean reuse = mode == ActivityInfo.LAUNCH_SINGLE_TOP ? stack.peek().get().getClass().getName().equals(name) : found;
                if (reuse) {
                    while (!stack.peek().get().getClass().getName().equals(name)) stack.pop().pause().stop().destroy();
                    stack.peek().newIntent(intent);
                    return true;
                }
            }
            if (!stack.isEmpty() && !stack.peek().get().isFinishing()) stack.peek().pause().stop();
            stack.push(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup());
            return true;
        }
        if (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            ActivityController<? extends Activity> top = stack.pop();
            if (!top.get().isDestroyed()) top.pause().stop().destroy();
            while (!stack.isEmpty() && stack.peek().get().isFinishing()) stack.pop().destroy();
            if (!stack.isEmpty()) stack.peek().restart().resume();
            return true;
        }
        return false;
    }

    /** A GPS fix from now at "lon,lat[,accuracy]" (accuracy in metres, default 5). */
    private static Location location(String fix) {
        String[] v = fix.split(",");
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLongitude(Double.parseDouble(v[0].trim()));
        l.setLatitude(Double.parseDouble(v[1].trim()));
        l.setAccuracy(v.length > 2 ? Float.parseFloat(v[2].trim()) : 5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    /** Points single.sign.on.server (base/sso) and app.update.server (base/android/appupdater/) at the server. */
    public static void pointAt(Application app, String base) {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (info.applicationInfo.metaData == null) info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("single.sign.on.server", base + "/sso");
        info.applicationInfo.metaData.putString("app.update.server", base + "/android/appupdater/");
    }

    private static String id(View v) {
        if (v.getId() > 0) {
            try {
                return v.getResources().getResourceEntryName(v.getId());
            } catch (Exception ignored) {
            }
        }
        return "";
    }

    private static void dump(View v, String indent, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = id(v).isEmpty() ? "" : " #" + id(v);
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            out.append(indent).append(v.getClass().getSimpleName()).append(id).append(text).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + " ", out);
        }
    }

    /** Clicks the visible view with the text (@name: the app's string of that name), or with the id (#name); a view
     *  with no click listener of its own is clicked through the nearest parent that has one. */
    private static boolean click(View v, String name) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (name.startsWith("@")) name = v.getResources().getString(v.getResources().getIdentifier(name.substring(1), "string", v.getContext().getPackageName()));
        if (name.startsWith("#") ? name.substring(1).equals(id(v))
                : v instanceof TextView && name.contentEquals(((TextView) v).getText())) {
            View target = v;
            while (!target.hasOnClickListeners() && target.getParent() instanceof View) target = (View) target.getParent();
            (target.hasOnClickListeners() ? target : v).performClick(); // a box ticks without a listener
            return true;
        }
        if (v instanceof Spinner) { // its entry with the text is chosen, as from its drop-down
            Spinner spinner = (Spinner) v;
            for (int i = 0; i < spinner.getCount(); i++)
                if (name.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                    spinner.setSelection(i);
                    return true;
                }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (click(g.getChildAt(i), name)) return true;
        }
        return false;
    }

    /** Types the text into the visible field with the id. */
    private static boolean type(View v, String id, String text) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && id.equals(id(v))) {
            ((TextView) v).setText(text);
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (type(g.getChildAt(i), id, text)) return true;
        }
        return false;
    }
}
