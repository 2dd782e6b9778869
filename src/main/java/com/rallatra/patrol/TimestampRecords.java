/*
 * Contract for a time-bounded, indexed list of timestamps paired with JTS points.
 */
package com.rallatra.patrol;

import org.locationtech.jts.geom.Point;

import java.sql.Timestamp;

public interface TimestampRecords {
    void setRange(Timestamp start, Timestamp end);
    void clear();
    Timestamp getTime(int index);
    Point getRecord(int index);
    int size();
}
