package com.rallatra.patrol;

import com.apps.lifecycle.PointGeometry;

import java.sql.Timestamp;

/**
 * Sequence of timestamped points limited to a set range, read by index.
 */
public interface TimestampRecords {
    void setRange(Timestamp start, Timestamp end);
    void clear();
    Timestamp getTime(int index);
    PointGeometry getRecord(int index);
    int size();
}
