/*
 * Basic overlay properties: z-index, visibility, name and label. It also nests the PositioningMode
 * enum of economy, wifi and online choices.
 */
package com.apps.lifecycle;

public interface Overlay {

    float getZIndex();
    void setZIndex(float value);
    boolean isVisible();
    void setVisible(boolean value);
    String getName();
    String getLabel();

    enum PositioningMode{
        ECONOMY,
        ECONOMY_WIFI,
        ECONOMY_ONLINE,
        WIFI,
        ONLINE
    }
}
