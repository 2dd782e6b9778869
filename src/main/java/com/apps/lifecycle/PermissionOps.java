/*
 * Picks an op checker once, in the static initializer, by platform level. On API 23 and later,
 * ModernChecker maps permissions to ops and notes them through AppOpsApi23; otherwise
 * LegacyChecker is used.
 */
package com.apps.lifecycle;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;

public final class PermissionOps {
    public static final LegacyChecker impl;

    public static int noteOp(Context context, String op, String packageName) {
        return impl.noteOp(context, op, packageName);
    }

    static {
        if (Build.VERSION.SDK_INT >= 23) {
            impl = new ModernChecker();
        } else {
            impl = new LegacyChecker();
        }
    }

    public static class ModernChecker extends LegacyChecker {
        @Override
        public String permissionToOp(String permission) {
            return AppOpsManager.permissionToOp(permission);
        }

        @Override
        public int noteOp(Context ctx, String op, String packageName) {
            return AppOpsApi23.noteOp(ctx, op, packageName);
        }
    }

    public static class LegacyChecker {
        /**
         * Here no permission maps to an op, so PermissionChecker never reaches noteOp and relies
         * only on the runtime permission check.
         */
        public String permissionToOp(String permission) {
            return null;
        }

        public int noteOp(Context context, String op, String packageName) {
            return 1;
        }
    }
}
