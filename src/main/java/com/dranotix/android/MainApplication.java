/*
 * Default application class: BaseApplication is told to use MainActivity for fragments and
 * MainService as work service, and uncaught-exception reporting is turned on after the base
 * onCreate.
 */
package com.dranotix.android;

import android.app.Service;
import android.support.annotation.Keep;

import com.apps.lifecycle.BaseApplication;

/**
 * 应用的缺省入口类。
 */
@Keep
public class MainApplication extends BaseApplication {
    @Override
    public Class<?> getFragmentActivityClass() {
        return MainActivity.class;
    }

    private void enableImpls() {
    }

    @Override
    public Class<? extends Service> getWorkService() {
        return MainService.class;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        enableReportUncaughtException(true);
        enableImpls();
    }
}
