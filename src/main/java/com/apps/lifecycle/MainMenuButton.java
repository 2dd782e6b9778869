package com.apps.lifecycle;

/**
 * Marker type of main-menu entries (the api named by their registry annotation).
 */
public interface MainMenuButton extends ViewItem {
}
