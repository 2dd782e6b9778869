package com.rallatra.patrol;

/**
 * The implementation PatrolApiRegistry registers for PatrolMarker. The interface declares no
 * members, so there is nothing to carry out.
 */
public class PatrolMarkerImpl implements PatrolMarker {
}
