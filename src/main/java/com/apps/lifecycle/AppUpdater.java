package com.apps.lifecycle;

import android.content.Context;
import android.preference.PreferenceManager;

@MenuButtonInfo(api=UpdateService.class, name="application")
public class AppUpdater
extends UpdateChecker {
    @Override
    public int getVersionCode(Context context) {
        return 0;
    }

    @Override
    public String buildDownloadUrl(Context context, String version) {
        return StringUtils4.concat("https://updates.example/android/appupdater/?code=", "frs", "&ver=", version);
    }

    @Override
    public void checkVersionAsync(Context context, UpdateService.CheckCallback checkCallback) {
        super.checkVersionAsync(context, checkCallback);
        // Prefers the application context, so the preference lookup is not tied to the calling
        // component.
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            context = applicationContext;
        }
        // Patch queries are throttled to one per 60000 ms, one minute, however often version
        // checks run.
        SophixPatchHelper.queryPatchIfDue(PreferenceManager.getDefaultSharedPreferences(context), 60000L);
    }
}
