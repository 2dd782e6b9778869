/*
 * Stand-in for Alibaba Sophix hot patch (com.taobao.sophix, not served). There is never a patch:
 * initialize() and queryAndLoadNewPatch() load nothing and report "no patch" to the status
 * listener, so the app's own patch-status handling still runs.
 */
package com.taobao.sophix;

import android.app.Application;
import android.os.Process;
import android.util.Log;

import com.taobao.sophix.listener.PatchLoadStatusListener;

public final class SophixManager {
    /** Status code reported when no patch is loaded or available. */
    public static final int CODE_NO_PATCH = 6;

    private static final SophixManager INSTANCE = new SophixManager();

    private Application context;
    private String appVersion;
    private boolean debug;
    private PatchLoadStatusListener listener;

    private SophixManager() {
    }

    public static SophixManager getInstance() {
        return INSTANCE;
    }

    public SophixManager setContext(Application context) {
        this.context = context;
        return this;
    }

    public SophixManager setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public SophixManager setSecretMetaData(String appId, String appSecret, String rsaKey) {
        return this;
    }

    public SophixManager setEnableDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public SophixManager setEnableFullLog() {
        return this;
    }

    public SophixManager setPatchLoadStatusStub(PatchLoadStatusListener listener) {
        this.listener = listener;
        return this;
    }

    public void initialize() {
        report("no local patch for version " + appVersion);
    }

    public void queryAndLoadNewPatch() {
        report("no new patch for version " + appVersion);
    }

    public void killProcessSafely() {
        Process.killProcess(Process.myPid());
    }

    private void report(String info) {
        if (debug) {
            Log.d("Sophix", info);
        }
        if (listener != null) {
            listener.onLoad(0, CODE_NO_PATCH, info, 0);
        }
    }
}
