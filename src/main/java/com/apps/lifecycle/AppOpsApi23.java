/*
 * Notes an app op through AppOpsManager.noteProxyOp and returns its result mode, using API 23
 * calls.
 */
package com.apps.lifecycle;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;

@TargetApi(23)
public class AppOpsApi23 {
    public static int noteOp(Context context, String op, String packageName) {
        return context.getSystemService(AppOpsManager.class).noteProxyOp(op, packageName);
    }
}
