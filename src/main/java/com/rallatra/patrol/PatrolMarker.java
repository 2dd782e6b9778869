package com.rallatra.patrol;

/**
 * Marker interface for patrol.
 */
public interface PatrolMarker {
}
