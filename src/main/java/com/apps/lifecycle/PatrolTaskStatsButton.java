/*
 * Keeps daily patrol totals in the default shared preferences and shows two of them in a dialog on
 * click. setApiImplContext first resets the totals if the stored day is before today; otherwise it
 * loads them into the fields. It then starts a task on mApiImplContext that reposts itself every
 * 5000 ms and writes each total as the loaded value plus a reading from the location and sample
 * services. showStatsDialog reads the preferences rather than the fields, so it shows whatever the
 * task last wrote.
 */
package com.apps.lifecycle;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;

import com.rallatra.patrol.PreferencesHelper;
import com.dranotix.android.patrol.R;

import java.util.Date;

@ButtonInfo(name = "PatrolRangerTaskMenuMapButton", api = InfoWindow.class)
public class PatrolTaskStatsButton extends AbstractClickableItem {


    public long validRunLength; //区域跑动有效路程
    public long allRunLength; //跑动累计里程
    public long validWorkTime; //在区域运动所有时间累计
    public LocationService runTracker; //正常的gps位置
    public Sample validTracker; //区域范围内的gps位置
    /**
     * Created lazily by getPrefs once an api context exists; saveLong and loadLong both go through
     * it.
     */
    public SharedPreferences prefs = null;
    public static String prefsName = null;
    /**
     * Preference key for the day the totals belong to, stored as epoch milliseconds.
     */
    public String dateKey = "RangerTask_time";

    @Override
    public String getName() {
        return "PatrolRangerTaskMenuMapButton";
    }

    @Override
    public Bitmap getBitmap() {
        return decodeResource(R.drawable.map_my_patrol);
    }

    @Override
    public String getLabel() {
        return getString(R.string.map_my_patrol);
    }

    @Override
    public String getToolTip() {
        return getString(R.string.map_my_patrol_tips);
    }

    @Override
    public boolean isAuthorized() {
        return false;
    }


    @Override
    public void setApiImplContext(ApiImplContext apiContext) {
        // The super call comes before loadLong, which reaches mApiImplContext through getPrefs.
        super.setApiImplContext(apiContext);
        this.runTracker = apiContext.getApi(LocationService.class);
        this.validTracker = apiContext.getApi(Sample.class);
        //如果登录时间不为今天（从换到第二天登陆数据清零）
        long loginDate = loadLong(dateKey);
        Date date = new Date(loginDate);

        // The deprecated Date constructor drops the time of day, so both values are local
        // midnights and the comparison is by calendar day. A missing key loads 0, whose day is
        // before today, so the first run resets the totals and records today.
        Date loginDateAfter = new Date(date.getYear(), date.getMonth(), date.getDate());
        Date loadingDate = new Date(System.currentTimeMillis());
        Date loginDateBefore = new Date(loadingDate.getYear(), loadingDate.getMonth(), loadingDate.getDate());
        if (loginDateAfter.before(loginDateBefore)) { //如果更换为当前日期之后的日期清零
            this.saveLong("RangerTask_all_run_length", 0l);
            this.saveLong("RangerTask_valid_run_length", 0l);
            this.saveLong("RangerTask_valid_work_time", 0l);
            // Only the reset path stores a new day; on the other path the stored day stays
            // unchanged.
            this.saveLong(dateKey, loadingDate.getTime());
        } else {
            this.allRunLength = getPrefs().getLong("RangerTask_all_run_length", 0);
            this.validRunLength = getPrefs().getLong("RangerTask_valid_run_length", 0);
            this.validWorkTime = getPrefs().getLong("RangerTask_valid_work_time", 0);
        }
        // Each run writes the loaded field plus the current reading, and the fields are not
        // changed here. With a loaded 100 and a reading of 30, every run writes 130.
        this.mApiImplContext.post(new Runnable() {

            @Override
            public void run() {
                long oldLength = allRunLength;
                // The cast to long drops the fraction, so 12.8 becomes 12.
                long newValue = (long) runTracker.getAccuracy();

                saveLong("RangerTask_all_run_length", oldLength + newValue);


                long oldValidLength = validRunLength;
                long newValidLength = (long) validTracker.getSpeed();
                saveLong("RangerTask_valid_run_length", oldValidLength + newValidLength);

                long oldWorkTime = validWorkTime;
                long newWorkTime = (long) validTracker.getDuration();

                saveLong("RangerTask_valid_work_time", oldWorkTime + newWorkTime);
                // Reposting this same Runnable makes the task repeat every 5000 ms; nothing in
                // this class stops it.
                mApiImplContext.postDelayed(this, 5000);
            }

        });
    }

    /**
     * Returns null while mApiImplContext is null. On first success it also puts the default
     * preferences file name in the static prefsName and initialises PreferencesHelper with it.
     */
    private SharedPreferences getPrefs() {
        if (prefs == null) {

            if (mApiImplContext != null) {
                prefs = PreferenceManager.getDefaultSharedPreferences(this.mApiImplContext.getContext());
                prefsName = this.mApiImplContext.getContext().getPackageName() + "_preferences";
                PreferencesHelper.getInstance().init(this.mApiImplContext.getContext(), prefsName);
            }
        }
        return prefs;
    }

    public void saveLong(String key, long value) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        getPrefs().edit().remove(key).putLong(key, value).apply();
    }

    public long loadLong(String key) {
        return getPrefs().getLong(key, 0);
    }

    @Override
    public void onViewClick(final Fragment fragment, final View view) {
        Activity activity = fragment.getActivity();
        showStats(activity);
    }

    /**
     * 显示工作量统计对话框
     *
     * @param activity
     */
    private void showStats(Activity activity) {
        showStatsDialog(activity);
    }

    /**
     * 显示工作量统计对话框
     *
     * @param activity
     */
    private void showStatsDialog(Activity activity) {
        Resources res = activity.getResources();
        DialogInterface.OnClickListener positiveListener;
        DialogBuilder.Builder builder = new DialogBuilder.Builder(activity);

        builder.title = res.getString(R.string.PatrolRecords);
        // Both figures come straight from preferences and are shown in meters; the valid work time
        // total is not shown.
        builder.message = res.getString(R.string.CurrentPatrolRecords) + this.getPrefs().getLong("RangerTask_all_run_length", 0) + res.getString(R.string.Meters) + "\n" + res.getString(R.string.EffectPatrolRecords) + this.getPrefs().getLong("RangerTask_valid_run_length", 0) + res.getString(R.string.Meters);
        builder.positiveText = res.getString(R.string.Sure);
        positiveListener = (dialog, which) -> dialog.dismiss();
        builder.positiveListener = positiveListener;
        builder.create().show();
    }
}
