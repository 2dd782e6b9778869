/*
 * Startup class that initialises the Sophix hot-patch manager inside attachBaseContext, after
 * MultiDex is installed, and stores each reported patch-load code in default shared preferences
 * under PATCH_STATUS. The nested stub's SophixEntry annotation names MainApplication as the
 * application class.
 */
package com.dranotix.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.preference.PreferenceManager;
import android.support.annotation.Keep;
import android.support.multidex.MultiDex;

import com.taobao.sophix.SophixApplication;
import com.taobao.sophix.SophixEntry;
import com.taobao.sophix.SophixManager;

@Keep
public class Application extends SophixApplication {
	private void initSophix() {
		// Falls back to 0.0.0 when the package info lookup fails.
		String appVersion = "0.0.0";
		try {
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		// The manifest debuggable flag turns on debug mode and full logging.
		final boolean debuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		final SophixManager instance = SophixManager.getInstance();
		instance.setContext(this)
				.setAppVersion(appVersion)
				.setSecretMetaData("YOUR_APP_ID", "YOUR_APP_SECRET", "YOUR_RSA_PRIVATE_KEY")
				.setEnableDebug(debuggable);
		if (debuggable) {
			instance.setEnableFullLog();
		}
		instance.setPatchLoadStatusStub((mode, code, info, handlePatchVersion) -> {
					try {
						SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.this);
						// Keeps only the latest code; failures while saving are ignored.
						preferences.edit().remove(Application.SPKEY_PATCH_STATUS).putInt(Application.SPKEY_PATCH_STATUS, code).apply();
					} catch (Exception ignored) {
					}
				}).initialize();
	}

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
		initSophix();
	}

    @SophixEntry(MainApplication.class)
    @Keep
    static public class RealApplicationStub {}
    
    public static final String SPKEY_PATCH_STATUS = "PATCH_STATUS";
}
