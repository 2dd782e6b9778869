/*
 * Persisted checkpoint entity in the patrolCheckpoints table. It holds a point geometry, a
 * sequence, an optional count and two time windows: period, which defaults to DAY, and cycle,
 * which defaults to MONTH. The getters fall back to those defaults when a window is null, and
 * getEffectiveCount falls back from count to sequence. migrate upgrades a stored schema kind one
 * step at a time, depending on which columns the store has. The nested CheckpointTimeWindow enum
 * turns a window and a timestamp into the start and end of the calendar unit that contains the
 * timestamp, using local-time Timestamp constructors.
 */
package com.rallatra.patrol;

import android.text.TextUtils;

import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.RemoteEntity;
import com.apps.lifecycle.Identifiable;
import com.apps.lifecycle.EntityStore;

import java.sql.Timestamp;

@EntityTable(name = "patrolCheckpoints")
public class PatrolCheckpoint extends RemoteEntity {
    public Point geometry;
    public String comments;
    /**
     * setSequence also writes count, while setDays writes only this field.
     */
    public int sequence;
    /**
     * These initial values match the fallbacks in getPeriod and getCycle, so a new object and one
     * with null windows report the same windows.
     */
    public CheckpointTimeWindow period = CheckpointTimeWindow.DAY;
    public CheckpointTimeWindow cycle = CheckpointTimeWindow.MONTH;
    public Double distance;
    /**
     * Nullable. A null or 0 makes getEffectiveCount use sequence instead, and setSequence
     * overwrites it.
     */
    public Integer count;
    public String name;

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    /**
     * Reads a null cycle as MONTH instead of returning null.
     */
    public CheckpointTimeWindow getCycle() {
        if (cycle == null || TextUtils.isEmpty(cycle.name())) {
            return CheckpointTimeWindow.MONTH;
        }
        return cycle;
    }

    public void setCycle(CheckpointTimeWindow cycle) {
        this.cycle = cycle;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    /**
     * Writes count first, so after this call getEffectiveCount equals sequence until setCount is
     * called again. For example, setSequence(3) leaves count 3 and sequence 3.
     */
    public void setSequence(int sequence) {
        this.setCount(sequence);
        this.sequence = sequence;
    }

    public void setPeriod(CheckpointTimeWindow period) {
        this.period = period;
    }

    public int getSequence() {
        return sequence;
    }

    /**
     * Same fallback pattern as getCycle, but a null period reads as DAY.
     */
    public CheckpointTimeWindow getPeriod() {
        if (period == null || TextUtils.isEmpty(period.name())) {
            return CheckpointTimeWindow.DAY;
        }
        return period;
    }

    /**
     * Returns the raw count, which may be null; getEffectiveCount supplies the fallback value.
     */
    public Integer getTimes() {
        return count;
    }

    /**
     * Writes sequence alone and leaves count as it was, so a non-zero count still wins in
     * getEffectiveCount.
     */
    public void setDays(int days) {
        this.sequence = days;
    }

    /**
     * The label is stored in the name field.
     */
    public void setLabel(String label) {
        this.name = label;
    }

    /**
     * Example: with sequence 4, a count of null or 0 gives 4, and a count of 2 gives 2 whatever
     * the sequence.
     */
    public Integer getEffectiveCount() {
        if (count == null || count == 0) {
            return getSequence();
        }
        return count;
    }

    // Raises the kind when the store has a geometry or an interval column
    @Override
    public int migrate(EntityStore<? extends Identifiable> store, int kind, int hint) {
        // Advances at most one step per call: kind 1 with both columns present returns 2, and
        // reaching 3 takes another call with 2. Any other kind, or a missing column, returns kind
        // unchanged.
        if (kind == 1
                && store.getColumns().getColumn("the_geom") != null
        ) {
            return 2;
        }
        if (kind == 2
                && store.getColumns().getColumn("interval") != null) {
            return 3;
        }
        return kind;
    }

    public enum CheckpointTimeWindow {
        SECOND,
        MINUTE,
        HOUR,
        DAY,
        WEEK,
        MONTH,
        QUARTER,
        YEAR;

        /**
         * Returns a two-element array of start and end. Both are built with the Date-style year,
         * month, day, hour, minute, second and nanosecond fields, so they are in the JVM's default
         * time zone. Year and 0-based month come from getYear and getMonth and are passed back
         * unchanged. Out-of-range day or month values are normalized leniently by the constructor,
         * and the WEEK, MONTH and QUARTER branches rely on that.
         */
        public static Timestamp[] rangeOf(CheckpointTimeWindow checkpointTimeCycle, Timestamp timestamp) {
            Timestamp[] range = new Timestamp[2];
            // A null timestamp means the current time.
            if (timestamp == null) {
                timestamp = new Timestamp(System.currentTimeMillis());
            }
            // End bounds differ by unit: SECOND ends at nanosecond 999999999, while every other
            // unit ends at a whole second 59 with zero nanoseconds.
            switch (checkpointTimeCycle) {
                case SECOND:
                    range[0] = new Timestamp(
                            timestamp.getYear(),
                            timestamp.getMonth(),
                            timestamp.getDate(),
                            timestamp.getHours(),
                            timestamp.getMinutes(),
                            timestamp.getSeconds(),
                            0
                    );
                    range[1] = new Timestamp(
                            timestamp.getYear(),
                            timestamp.getMonth(),
                            timestamp.getDate(),
                            timestamp.getHours(),
                            timestamp.getMinutes(),
                            timestamp.getSeconds(),
                            999999999
                    );
                    break;
                case MINUTE:
                    range[0] = new Timestamp(
                            timestamp.getYear(),
                            timestamp.getMonth(),
                            timestamp.getDate(),
                            timestamp.getHours(),
                            timestamp.getMinutes(),
                            0,
                            0
                    );
                    range[1] = new Timestamp(
                            timestamp.getYear(),
                            timestamp.getMonth(),
                            timestamp.getDate(),
                            timestamp.getHours(),
                            timestamp.getMinutes(),
                            59,
                            0
                    );
                    break;
                case HOUR:
                    range[0] = new Timestamp(
                            timestamp.getYear(),
                            timestamp.getMonth(),
                            timestamp.getDate(),
                            timestamp.getHours(),
                            0,
                            0,
                            0
                    );
                    // HOUR example: 14:37:12 gives 14:00:00 to 14:59:59 on the same date.
                    range[1] = new Timestamp(
                            timestamp.getYear(),
                            timestamp.getMonth(),
                            timestamp.getDate(),
                            timestamp.getHours(),
                            59,
                            59,
                            0
                    );
                    break;
                case DAY:
                    range[0] = new Timestamp(
                            timestamp.getYear(),
                            timestamp.getMonth(),
                            timestamp.getDate(),
                            0,
                            0,
                            0,
                            0
                    );
                    // DAY runs from 00:00:00 to 23:59:59 of the same calendar date.
                    range[1] = new Timestamp(
                            timestamp.getYear(),
                            timestamp.getMonth(),
                            timestamp.getDate(),
                            23,
                            59,
                            59,
                            0
                    );
                    break;
                case WEEK:
                    // getDay is 0 for Sunday, so idx is the date of the preceding or current
                    // Sunday, and weeks run Sunday to Saturday. idx can be 0 or negative early in
                    // a month, and the constructor rolls it back. For example, Tuesday the 2nd
                    // gives idx 0, the last day of the previous month.
                    int idx = timestamp.getDate() - timestamp.getDay();
                    range[0] = new Timestamp(
                            timestamp.getYear(),
                            timestamp.getMonth(),
                            idx,
                            0,
                            0,
                            0,
                            0
                    );
                    // one second before the next Sunday at 00:00:00
                    range[1] = new Timestamp(
                            new Timestamp(
                                    timestamp.getYear(),
                                    timestamp.getMonth(),
                                    idx + 7,
                                    0,
                                    0,
                                    0,
                                    0
                            ).getTime() - 1000L
                    );
                    break;
                case MONTH:
                    // Start is the 1st at midnight. For December, the end computation's month 12
                    // rolls into January of the next year, so the end is 31 December 23:59:59.
                    range[0] = new Timestamp(
                            timestamp.getYear(),
                            timestamp.getMonth(),
                            1,
                            0,
                            0,
                            0,
                            0
                    );
                    // one second before the first day of the next month
                    range[1] = new Timestamp(
                            new Timestamp(
                                    timestamp.getYear(),
                                    timestamp.getMonth() + 1,
                                    1,
                                    0,
                                    0,
                                    0,
                                    0
                            ).getTime() - 1000L
                    );
                    break;
                case QUARTER:
                    // Integer division snaps the 0-based month to the start of its quarter: August
                    // (7) gives 7/3 = 2, times 3 is 6, which is July. The end uses month + 3
                    // (October) minus one second, giving 30 September 23:59:59. For the last
                    // quarter, month 12 rolls over to the next January.
                    int month = timestamp.getMonth() / 3;
                    month *= 3;
                    range[0] = new Timestamp(
                            timestamp.getYear(),
                            month,
                            1,
                            0,
                            0,
                            0,
                            0
                    );
                    // one second before the first day of the next quarter
                    range[1] = new Timestamp(
                            new Timestamp(
                                    timestamp.getYear(),
                                    month + 3,
                                    1,
                                    0,
                                    0,
                                    0,
                                    0
                            ).getTime() - 1000L
                    );
                    break;
                case YEAR:
                    range[0] = new Timestamp(
                            timestamp.getYear(),
                            0,
                            1,
                            0,
                            0,
                            0,
                            0
                    );
                    // YEAR ends at 31 December 23:59:59, set directly because December always has
                    // 31 days.
                    range[1] = new Timestamp(
                            timestamp.getYear(),
                            11,
                            31,
                            23,
                            59,
                            59,
                            0
                    );
                    break;
            }
            return range;
        }
    }
}
