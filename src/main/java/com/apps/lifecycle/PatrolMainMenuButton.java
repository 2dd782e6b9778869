package com.apps.lifecycle;

/**
 * Marker type of the patrol module's main-menu entries.
 */
public interface PatrolMainMenuButton extends MainMenuButton {
}
