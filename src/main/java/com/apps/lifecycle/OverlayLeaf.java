package com.apps.lifecycle;

/**
 * Leaf overlay with only OverlayBase state; subclasses supply SubtitledOverlay.
 */
public abstract class OverlayLeaf extends OverlayBase implements SubtitledOverlay {
    public OverlayLeaf(String label, String name) {
        super(label, name);
    }
}
