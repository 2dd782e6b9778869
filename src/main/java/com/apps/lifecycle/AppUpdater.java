/*
 * Supplies update-check details for the application menu entry: a fixed version code of 0, a
 * download URL, and the update server address. The server address comes from the manifest
 * meta-data when it is present, else from the built-in default. Each asynchronous version check
 * also asks SophixPatchHelper to query for a hotfix patch. That query is throttled, so it runs
 * only when the stored last-query time is at least 60 seconds old.
 */
package com.apps.lifecycle;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

@MenuButtonInfo(api=UpdateService.class, name="application")
public class AppUpdater
extends UpdateChecker {
    @Override
    public int getVersionCode(Context context) {
        // Reports version code 0 whatever package is installed.
        return 0;
    }

    @Override
    public String buildDownloadUrl(Context context, String version) {
        // With server S and version v, the result is S followed by ?code=frs&ver=v. The query
        // string is appended to S as it stands, with no separator check.
        return StringUtils4.concat(getUpdateServer(context), "?code=", "frs", "&ver=", version);
    }

    /** The manifest meta-data "app.update.server", else the given update address. */
    public String getUpdateServer(Context context) {
        String server = "https://updates.example/android/appupdater/";
        try {
            // Three cases all fall back to the built-in address: a missing meta-data bundle, a
            // missing key, or an unknown package name.
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return meta == null ? server : meta.getString("app.update.server", server);
        } catch (PackageManager.NameNotFoundException e) {
            return server;
        }
    }

    @Override
    public void checkVersionAsync(Context context, UpdateService.CheckCallback checkCallback) {
        super.checkVersionAsync(context, checkCallback);
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            context = applicationContext;
        }
        // 60000 ms is the throttle interval handed to the shared preference timestamp check.
        SophixPatchHelper.queryPatchIfDue(PreferenceManager.getDefaultSharedPreferences(context), 60000L);
    }
}
