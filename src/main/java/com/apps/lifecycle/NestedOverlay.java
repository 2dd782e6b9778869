/*
 * Overlay with a mutable tag, a description and lookup of overlays by type and key.
 */
package com.apps.lifecycle;

public interface NestedOverlay extends Overlay {
    String getTag();
    void setTag(String tag);
    String getDescription();

    Overlay findOverlay(String type,String key);
}
