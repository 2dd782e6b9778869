package com.eldatec.aars.worker;

import com.apps.lifecycle.AbstractSyncEntity;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ServiceHook;

/**
 * Background hook of the work module: on login it downloads the daily reports
 * (workDailyReports) that WorkDailyReportRecordFragment lists, first in full and then the changes.
 */
@MenuButtonInfo(api = ServiceHook.class)
public class WorkServiceHook extends AbstractSyncEntity<WorkDailyReport> {
    public WorkServiceHook() {
        super(WorkDailyReport.class);
    }
}
