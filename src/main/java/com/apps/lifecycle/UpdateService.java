/*
 * Contract for checking and downloading application updates. UpdateDelegate is the pluggable
 * worker that does the lookups and downloads, and three callback types carry the results back.
 * UpdateChecker builds the four update operations on top of a delegate and leaves getVersionCode
 * to its subclasses.
 */
package com.apps.lifecycle;

import android.content.Context;

public interface UpdateService {
	public abstract boolean hasUpdate(Context context);

	public abstract void checkVersion(Context context, UpdateResultCallback callback);

	public abstract void checkVersionAsync(Context context, CheckCallback callback);

	public abstract void downloadVersion(Context context, String online, String downloadUrl,
			DownloadCallback callback);

    public int getVersionCode(Context context);


	public interface UpdateDelegate {

		/**
		 * Answers directly, unlike the other delegate methods, which report through callbacks.
		 */
		public abstract boolean isUpdateAvailable(Context context, String currentVersion);
		
		public abstract void checkUpdateWithName(Context context, String checkId, String versionName,
				String lookupUrl, UpdateResultCallback callback);
		
		public abstract void checkUpdateAsync(Context context, String versionName, final String lookupUrl,
				final CheckCallback callback);
		
		public abstract void downloadUpdate(final Context context, final String checkId, final String latest,
                                            String downloadUrl, final DownloadCallback callback);

	}
	
	public interface DownloadCallback {
		
		void onDownloadResult(String result);

		void onDownloadDone(String online, String current, String message);

	}
	
	public interface CheckCallback {

		/**
		 * The check failed; the message tells why. Callers that only start the check may leave it out.
		 */
		default void onCheckResult(String latest) {
		}

		/**
		 * This is the only method without a default, so a CheckCallback can be written as a
		 * lambda.
		 */
		void onCheckDone(String online, String current, String message);
	}



	public interface UpdateResultCallback {

		public abstract void onUpdateResult(String latest, String currentVer, String downloadUrl);
		

	}
}
