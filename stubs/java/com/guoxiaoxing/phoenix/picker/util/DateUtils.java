// Stand-in for the Phoenix picker's date helper (library not served; Kotlin object, hence INSTANCE).
package com.guoxiaoxing.phoenix.picker.util;

import java.util.Locale;

public final class DateUtils {
    public static final DateUtils INSTANCE = new DateUtils();

    private DateUtils() {}

    /** Milliseconds as "mm:ss" (or "h:mm:ss" from one hour on). */
    public String timeParse(long duration) {
        long seconds = Math.max(0, duration) / 1000;
        long h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.ROOT, "%d:%02d:%02d", h, m, s) : String.format(Locale.ROOT, "%02d:%02d", m, s);
    }
}
