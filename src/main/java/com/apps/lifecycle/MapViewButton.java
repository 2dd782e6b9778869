package com.apps.lifecycle;

/**
 * Marker type of map-view buttons (the api named by their registry annotation).
 */
public interface MapViewButton extends InfoWindow {
}
