package com.apps.lifecycle;

/**
 * Marker type of the patrol module's map-view buttons.
 */
public interface PatrolMapViewButton extends MapViewButton {
}
