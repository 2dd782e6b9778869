/*
 * Builds a fixed table in its constructor by calling the inherited add once per key type, passing
 * a type from the lifecycle library followed by the worker classes listed for it; some keys get
 * one class, others three.
 */
package com.eldatec.aars.worker;

import com.apps.lifecycle.ApiImplProvider;
import com.apps.lifecycle.ClassPairMap;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.ResourceBinder;
import com.apps.lifecycle.ResourceRegistry;
import com.apps.lifecycle.ServiceHook;
import com.apps.lifecycle.SharedFilesMainMenuButton;
import com.apps.lifecycle.ViewItem;
import com.apps.lifecycle.WorkDailyReportMainMenuButton;
import com.apps.lifecycle.WorkWorldsMainMenuButton;
import com.dranotix.android.worker.ApiImplBundle;

public class ApiRegistry extends ClassPairMap {
    public ApiRegistry() {
        add(ApiImplProvider.class, ApiImplBundle.class);
        add(ResourceRegistry.class, WorkDataStore.class);
        add(EntitySchema.class,WorkMediaSchema.class,WorkEntitySchema.class,WorkWorldTable.class);
        add(ResourceBinder.class,ReportFileLoader.class);
        add(ServiceHook.class,WorkServiceHook.class,WorkWorldSyncTask.class,WorkMediaSyncTable.class);
        add(ViewItem.class, SharedFilesMainMenuButton.class,WorkDailyReportMainMenuButton.class,WorkWorldsMainMenuButton.class);
        // WorkMediaPicker is passed as both the key and its only listed class.
        add(WorkMediaPicker.class,WorkMediaPicker.class);
    }
}
