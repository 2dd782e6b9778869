// Stand-in for the Phoenix picker's log helper (library not served; Kotlin object, hence INSTANCE).
package com.guoxiaoxing.phoenix.picker.util;

import android.util.Log;

public final class DebugUtil {
    public static final DebugUtil INSTANCE = new DebugUtil();

    private DebugUtil() {}

    public void error(String tag, String message) {
        Log.e(tag, message);
    }
}
