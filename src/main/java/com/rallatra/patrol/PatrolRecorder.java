/*
 * Declares start, stop and end calls, and recording of one Coordinate at a Timestamp or of a
 * Timestamp range.
 */
package com.rallatra.patrol;

import org.locationtech.jts.geom.Coordinate;

import java.sql.Timestamp;

public interface PatrolRecorder
{
	void start();
	void stop();
	void record(Coordinate point, Timestamp timestamp);
	void recordRange(Timestamp min, Timestamp max);
	void end();
}
