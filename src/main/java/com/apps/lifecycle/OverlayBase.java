/*
 * Stores the label, name, visibility, z-index and positioning mode shared by map overlays, and the
 * getters return these fields unchanged. Overlays start visible, at z-index 0 and in WIFI mode.
 */
package com.apps.lifecycle;

public abstract class OverlayBase implements Overlay {
    public String label;
    public String name;
    public boolean visible = true;
    public float zIndex;
    public PositioningMode kind = PositioningMode.WIFI;

    @Override
    public String getName() {
        return name;
    }

    /**
     * getLabel returns the first argument and getName the second.
     */
    public OverlayBase(String label, String name) {
        this.label = label;
        this.name = name;
    }

    @Override
    public float getZIndex() {
        return zIndex;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public String getLabel() {
        return label;
    }
}
