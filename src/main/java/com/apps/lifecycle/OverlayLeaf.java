package com.apps.lifecycle;

/**
 * Leaf overlay with only OverlayBase state; subclasses supply TitledOverlay2.
 */
public abstract class OverlayLeaf extends OverlayBase implements TitledOverlay2 {
    public OverlayLeaf(String label, String name) {
        super(label, name);
    }
}
