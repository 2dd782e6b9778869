/*
 * Ties hotfix patch handling to one activity's lifecycle. onActivityCreate must run first to set
 * the preferences and listener. Between resume and pause the helper watches the default shared
 * preferences, and offers a reboot dialog when PATCH_STATUS holds 12. Accepting schedules a
 * relaunch of the same activity class, clears the stored status and ends the process through
 * SophixManager. The static queryPatchIfDue throttles patch queries with a stored timestamp.
 */
package com.apps.lifecycle;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.guoxiaoxing.phoenix.R;
import com.taobao.sophix.SophixManager;

public class SophixPatchHelper {
    public final Activity activity;
    /**
     * Both fields stay null until onActivityCreate sets them, so resume and pause must come after
     * create.
     */
    public SharedPreferences preferences;
    public SharedPreferences.OnSharedPreferenceChangeListener listener;

    public SophixPatchHelper(Activity activity) {
        this.activity = activity;
    }

    public void onActivityCreate() {
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Kept in a field so that pause unregisters the same listener object that resume
        // registered; a fresh method reference would not match.
        listener = this::onPatchStatusChanged;
    }

    public void onActivityStart() {
    }

    /**
     * Listens for patch status changes while the activity is in front, and first checks the status
     * stored while it was not.
     */
    public void onActivityResume() {
        preferences.registerOnSharedPreferenceChangeListener(listener);
        onPatchStatusChanged(preferences, "PATCH_STATUS");
    }

    public void onActivityPause() {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
    }

    /**
     * A missing key counts as time 0, so the first call queries. Example with interval 60000 and a
     * stored time of 0: at now = 59999 nothing happens. At 60000 the time is rewritten and the
     * query runs.
     */
    public static void queryPatchIfDue(SharedPreferences preferences, long intervalMillis) {
        String key = "PATCH_QUERY_TIME";
        if (System.currentTimeMillis() - preferences.getLong(key, 0L) >= intervalMillis) {
            // The timestamp is stored before the query starts, so the next query waits a full
            // interval even if this one fails.
            preferences.edit().remove(key).putLong(key, System.currentTimeMillis()).apply();
            SophixManager.getInstance().queryAndLoadNewPatch();
        }
    }

    public void onPatchStatusChanged(SharedPreferences preferences, String key) {
        // Changes to other keys are ignored, and the default of 1 keeps a missing status from
        // triggering. Only the value 12 shows the dialog.
        if ("PATCH_STATUS".equals(key) && preferences.getInt(key, 1) == 12) {
            try {
                this.showRebootDialog();
            }
            catch (Exception exception) {
                // An exception while building or showing the dialog is dropped. The status stays
                // stored, so the next resume checks it again.
                return;
            }
        }
    }

    public void showRebootDialog() {
        DialogBuilder.Builder dialogBuilder = new DialogBuilder.Builder(this.activity);
        dialogBuilder.setTitle(R.string.app_name);
        dialogBuilder.message = (String) dialogBuilder.context.getText(2131755349);
        dialogBuilder.setPositiveButton(android.R.string.yes, (dialogInterface, which)-> {
            dialogInterface.dismiss();
            Context context = this.activity;
            SharedPreferences patchPreferences = this.preferences;
            // The class is taken from the activity before switching to the application context, so
            // the relaunch targets this activity class.
            Class<? extends Context> activityClass = context.getClass();
            Context applicationContext = context.getApplicationContext();
            if (applicationContext != null) {
                context = applicationContext;
            }
            Intent intent = new Intent(context, activityClass);
            intent.putExtra("REBOOT", "reboot");
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 1073741824);
            // restart the activity one second after the process is killed
            ((AlarmManager)context.getSystemService("alarm")).set(1, System.currentTimeMillis() + 1000L, pendingIntent);
            try {
                // The status is cleared before the process ends. Any exception from clearing it is
                // ignored, so the relaunch and the process kill still happen.
                patchPreferences.edit().remove("PATCH_STATUS").apply();
            }
            catch (Exception exception) {
            }
            SophixManager.getInstance().killProcessSafely();
        });
        // The negative button only dismisses. The status stays stored, so the dialog returns on
        // the next resume or the next write to PATCH_STATUS.
        DismissOnClickListener dismissListener = DismissOnClickListener.INSTANCE;
        dialogBuilder.negativeText = (String) dialogBuilder.context.getText(android.R.string.no);
        dialogBuilder.negativeListener = dismissListener;
        dialogBuilder.show();
    }
}
