/*
 * Creates a RegionRequest for a given overlay.
 */
package com.apps.lifecycle;

public interface OverlayFactory {
    RegionRequest createRegion(Overlay overlay);
}
