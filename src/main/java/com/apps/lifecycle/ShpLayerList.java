/*
 * LayerList of ShpFile that adds a removeLayer operation.
 */
package com.apps.lifecycle;

public interface ShpLayerList extends LayerList<ShpFile> {
    void removeLayer(ShpFile layer);
}
