package com.rallatra.patrol;

import it.sauronsoftware.cron4j.SchedulingPattern;

/**
 * A task's cron pattern ("minute hour day-of-month month day-of-week", alternatives joined by
 * '|'), the key a task is enqueued under. An invalid pattern throws at construction.
 */
public class PatrolKey extends SchedulingPattern {
    public PatrolKey(String pattern) {
        super(pattern);
    }
}
