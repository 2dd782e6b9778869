/*
 * Answers whether the app holds a permission, choosing the check by device and target SDK levels.
 * Wrappers for storage-write and phone-state permissions turn any thrown Throwable into false.
 */
package com.apps.lifecycle;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtil {

	public static boolean hasWriteStoragePermission(Context context) {
		try {
			return hasPermission(context,
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		} catch (Throwable e) {
		}
		return false;
	}

	public static boolean hasPermission(Context context, String permission) {
		// A null context reports the permission as not granted.
		if (context == null) {
			return false;
		}
		int ver = 0;
		ver = context.getApplicationInfo().targetSdkVersion;
		boolean hasPermission = false;
		// On API 23 and later devices, apps targeting 23 or later use checkSelfPermission. Older
		// targets and older devices go through PermissionChecker, which also consults app ops.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ver >= Build.VERSION_CODES.M) {
				if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
					hasPermission = true;
				}
			} else {
				if (PermissionChecker.checkPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
					hasPermission = true;
				}
			}
		} else {
			if (PermissionChecker.checkPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
				hasPermission = true;
			}
		}
		return hasPermission;
	}

	public static boolean hasPhoneStatePermission(Context context) {
		try {
			return hasPermission(context,
					android.Manifest.permission.READ_PHONE_STATE);
		} catch (Throwable e) {
		}
		return false;
	}
	
	
}
