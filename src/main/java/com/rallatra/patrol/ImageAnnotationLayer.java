/*
 * Overlay for the annotation layer shown over the image base map in mode 0; its constructor only
 * forwards its arguments.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.AbstractKeyedOverlay;

public class ImageAnnotationLayer extends AbstractKeyedOverlay {

    public ImageAnnotationLayer(String bigId, String label, String value) {
        super(bigId, label, value);
    }
}
