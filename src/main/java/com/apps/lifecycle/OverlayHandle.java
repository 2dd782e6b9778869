/*
 * Handle to a placed overlay for removal, visibility and z-index changes.
 */
package com.apps.lifecycle;

public interface OverlayHandle {

    void remove();

    void setVisible(boolean visible);

    void setZIndex(float zIndex);
}
