/*
 * Overlay that also exposes a string key.
 */
package com.apps.lifecycle;

public interface KeyedOverlay extends Overlay {
    String getKey();
}
