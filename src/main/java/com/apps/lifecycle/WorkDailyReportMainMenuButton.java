package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dranotix.android.worker.R;
import com.dranotix.android.worker.WorkDailyReportFragment;

/**
 * Registered as a ViewItem implementation without an explicit name.
 */
@ApiImpl(api = ViewItem.class)
public class WorkDailyReportMainMenuButton extends AbstractClickableItem {
    @Override
    public String getName() {
        return "WorkDailyReportMainMenuButton";
    }

    @Override
    public String getLabel() {
        return getString(R.string.mbn_work_daily_report_label);
    }

    @Override
    public String getToolTip() {
        // The tooltip reuses the label string.
        return getString(R.string.mbn_work_daily_report_label);
    }

    @Override
    public Bitmap getBitmap() {
        return decodeResource(R.drawable.ic_menu_work_daily_report);
    }

    @Override
    public boolean isAuthorized() {
        // The item counts as authorized only when GET on "workDailyReports" is permitted.
        return isAuthorized("workDailyReports", AuthChecker.HttpMethod.GET);
    }

    @Override
    public void onViewClick(Fragment fragment, View view) {
        AbstractApiFragment.loadFragment(fragment, new WorkDailyReportFragment(), true);
    }
}
