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
}
