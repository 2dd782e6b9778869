package com.apps.lifecycle;

import android.content.Context;

import com.eldatec.aars.ajax.FileSink;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The update check UpdateChecker hands on: GET lookupUrl answers plain-text lines
 * "&lt;versionName&gt; &lt;apk url&gt;" (read by {@link VersionComparator}); the newest version found is
 * kept for the menu badge, and its APK is downloaded into the app's files folder (shared with the
 * installer through the FileProvider).
 */
@MenuButtonInfo(api = UpdateService.UpdateDelegate.class)
public class UpdateDelegateImpl implements UpdateService.UpdateDelegate, ApiImplContextSetter {
    public ApiImplContext apiContext;
    /** The newer version the last check found and its APK url; null when none. */
    public volatile String latestName;
    public volatile String latestUrl;

    @Override
    public void setApiImplContext(ApiImplContext apiImplContext) {
        this.apiContext = apiImplContext;
    }

    public static boolean isNewer(String version, String currentVersion) {
        int[] v = VersionComparator.parseVersion(version);
        int[] current = VersionComparator.parseVersion(currentVersion);
        int cmp = VersionComparator.compareVersions(v, current);
        return cmp >= 0 && cmp < Math.max(v.length, current.length);
    }

    @Override
    public boolean isUpdateAvailable(Context context, String currentVersion) {
        String latest = latestName;
        return latest != null && isNewer(latest, currentVersion);
    }

    /** Asks the server; true (and the result kept) when it lists a version newer than versionName. */
    public VersionComparator lookup(String versionName, String lookupUrl) throws Exception {
        VersionComparator comparator = new VersionComparator();
        if (comparator.checkUpdate(apiContext.getApi(HttpClient.class), versionName, lookupUrl)) {
            latestUrl = comparator.latestVersion;
            latestName = comparator.latestName;
            return comparator;
        }
        latestName = null;
        latestUrl = null;
        return null;
    }

    @Override
    public void checkUpdateWithName(Context context, String checkId, String versionName, String lookupUrl,
                                    UpdateService.UpdateResultCallback callback) {
        VersionComparator found = null;
        try {
            found = lookup(versionName, lookupUrl);
        } catch (Exception e) {
            apiContext.logError(checkId + " update check failed: " + lookupUrl, e);
        }
        callback.onUpdateResult(found == null ? null : found.latestName, versionName,
                found == null ? null : found.latestVersion);
    }

    /** A null url in onCheckDone means no newer version; a failed request goes to onCheckResult. */
    @Override
    public void checkUpdateAsync(Context context, String versionName, String lookupUrl,
                                 UpdateService.CheckCallback callback) {
        apiContext.execute(() -> {
            VersionComparator found;
            try {
                found = lookup(versionName, lookupUrl);
            } catch (Exception e) {
                callback.onCheckResult(e.getMessage() == null ? e.toString() : e.getMessage());
                return;
            }
            if (found == null) {
                callback.onCheckDone(versionName, null, lookupUrl);
            } else {
                callback.onCheckDone(found.latestName, found.latestVersion, lookupUrl);
            }
        });
    }

    /** Saves the APK as &lt;checkId&gt;-&lt;latest&gt;.apk and hands its path to onDownloadDone. */
    @Override
    public void downloadUpdate(Context context, String checkId, String latest, String downloadUrl,
                               UpdateService.DownloadCallback callback) {
        apiContext.execute(() -> {
            File apk = new File(context.getFilesDir(), checkId + "-" + latest + ".apk");
            try {
                apiContext.getApi(HttpClient.class).readInto(downloadUrl, new FileSink(new Holder<FileOutputStream>(), apk));
            } catch (Exception e) {
                apk.delete();
                callback.onDownloadResult(e.getMessage() == null ? e.toString() : e.getMessage());
                return;
            }
            callback.onDownloadDone(latest, apk.getAbsolutePath(), downloadUrl);
        });
    }
}
