/*
 * Overlay that also provides a subtitle string.
 */
package com.apps.lifecycle;

public interface SubtitledOverlay extends Overlay {
    String getSubtitle();
}
