/*
 * Pairs the bug-reporting API interfaces with their implementations, so result callbacks are
 * served by CrashReporter.
 */
package com.eldatec.aars.bugs;

import com.apps.lifecycle.ClassPairMap;
import com.apps.lifecycle.ApiImplProvider;
import com.apps.lifecycle.ResultCallback;
import com.dranotix.android.bugs.ApiImplBundle;

public class BugsApiModule extends ClassPairMap {
    public BugsApiModule() {
        add(ApiImplProvider.class, ApiImplBundle.class);
        add(ResultCallback.class, CrashReporter.class);
    }
}
