package com.apps.lifecycle;

/**
 * Marker type of the patrol module's menu entries.
 */
public interface PatrolMenuButton extends ViewItem {
}
