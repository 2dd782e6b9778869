/*
 * Concrete overlay whose first constructor argument becomes the label and whose second becomes the
 * name.
 */
package com.apps.lifecycle;

public class BasicLayer extends OverlayBase implements OverlayItem {
    public BasicLayer(String name, String description) {
        super(name, description);
    }
}
