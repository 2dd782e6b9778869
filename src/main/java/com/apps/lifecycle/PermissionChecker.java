/*
 * Checks a permission in two stages: the context's runtime check, then an app-op note through
 * PermissionOps when the permission maps to an op. It returns 0 when granted, -1 when denied, and
 * -2 when the op is refused.
 */
package com.apps.lifecycle;

import android.content.Context;

public final class PermissionChecker {
    public static int checkPermission(Context context, String permission) {
        return checkPermissionWithOp(context, permission, android.os.Process.myPid(), android.os.Process.myUid(), context.getPackageName());
    }

    public static int checkPermissionWithOp(Context ctx, String permission, int pid, int uid, String packageName) {
        if (ctx.checkPermission(permission, pid, uid) == -1) {
            return -1;
        } else {
            String op = PermissionOps.impl.permissionToOp(permission);
            if (op == null) {
                return 0;
            } else {
                // A null package resolves to the first package that shares the uid; if no package
                // is found, the result is denied.
                if (packageName == null) {
                    String[] packages = ctx.getPackageManager().getPackagesForUid(uid);
                    if (packages == null || packages.length <= 0) {
                        return -1;
                    }
                    packageName = packages[0];
                }

                return PermissionOps.noteOp(ctx, op, packageName) != 0 ? -2 : 0;
            }
        }
    }
}
