package com.apps.lifecycle;

import org.joda.time.base.BaseDateTime;

/**
 * An instant in the default time zone, with its ISO chronology for field reads.
 */
public class DateTimeValue extends BaseDateTime {
    /** Now. */
    public DateTimeValue() {
        super();
    }

    public DateTimeValue(long millis) {
        super(millis);
    }

    /** Formats with a Joda/SimpleDateFormat-style pattern; quoted text in the pattern stays. */
    public String format(String pattern) {
        return toString(pattern);
    }
}
