/*
 * Base update service that finds an UpdateDelegate through the application's ApiImplContext. It
 * hands that delegate the installed version name plus a download URL built by the subclass. Every
 * operation resolves the delegate first; if none is found, hasUpdate returns false and the other
 * calls return without touching their callback. Concrete subclasses must still supply
 * buildDownloadUrl and getVersionCode.
 */
package com.apps.lifecycle;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * UpdateChecker requires the Application to implement ApiImplContextHolder.
 */
public abstract class UpdateChecker implements UpdateService {
    
    @Override
	public boolean hasUpdate(Context context) {
    	UpdateDelegate delegate = getUpdateDelegate(context);
    	if(delegate == null)
    		return false;
    	return delegate.isUpdateAvailable(context, getVersionName(context.getApplicationContext()));
    }

    @Override
	public void checkVersion(Context context, UpdateResultCallback callback) {
    	UpdateDelegate delegate = getUpdateDelegate(context);
    	if(delegate == null) {
    		return;
    	}
        String versionName = getVersionName(context.getApplicationContext());
        // The fixed check id "frs" is also used by downloadVersion, while checkVersionAsync passes
        // no id.
        delegate.checkUpdateWithName(context, "frs", versionName, buildDownloadUrl(context, versionName), callback);
    }

    
    @Override
	public void checkVersionAsync(Context context, CheckCallback callback) {
    	UpdateDelegate delegate = getUpdateDelegate(context);
    	if(delegate == null) 
    		return;
        String versionName = getVersionName(context.getApplicationContext());
        delegate.checkUpdateAsync(context, versionName, buildDownloadUrl(context, versionName), callback);
    }

    @Override
	public void downloadVersion(final Context context, String online, String downloadUrl, final DownloadCallback callback) {
    	UpdateDelegate delegate = getUpdateDelegate(context);
    	if(delegate == null) 
    		return;
    	delegate.downloadUpdate(context, "frs", online, downloadUrl, callback);
    }


    public static String getVersionName(Context context) {
        // This fallback is kept if the package manager cannot find this package.
        String versionName = "0.0.0.0";
        try {
            context = context.getApplicationContext();
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return versionName;
    }
    
    public static ApiImplContext getApiContext(Context context) {
        // Tries the given context first, then its application context, before throwing.
        if (!(context instanceof ApiImplContextHolder)) {
            context = context.getApplicationContext();
            if (!(context instanceof ApiImplContextHolder)) {
                throw new RuntimeException("Your Application can't instanceof ApiImplContextApplication!");
            }
        }
        return ((ApiImplContextHolder) context).getApiImplContext();
    }

    /**
     * Receives the same version name that is sent to the delegate.
     */
    public abstract String buildDownloadUrl(Context context, String versionName);
    
    public UpdateDelegate getUpdateDelegate(Context context) {
    	// Any exception, including the RuntimeException from getApiContext, is printed and turned
    	// into a null delegate, so a missing holder looks the same as having no update.
    	try {
    		return getApiContext(context).getApi(UpdateDelegate.class);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return null;
    }
    
}
