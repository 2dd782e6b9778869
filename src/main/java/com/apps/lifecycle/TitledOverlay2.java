package com.apps.lifecycle;

/**
 * Overlay that also provides a subtitle.
 */
public interface TitledOverlay2 extends Overlay {
    String getSubtitle();
}
