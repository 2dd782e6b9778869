package com.apps.lifecycle;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.ReadableInstant;

/**
 * Calendar days between two instants in the default time zone: yesterday evening to this
 * morning is 1.
 */
public class DayCount {
    public final int days;

    public DayCount(int days) {
        this.days = days;
    }

    public static DayCount between(ReadableInstant start, ReadableInstant end) {
        return new DayCount(Days.daysBetween(new LocalDate(start.getMillis()), new LocalDate(end.getMillis())).getDays());
    }
}
