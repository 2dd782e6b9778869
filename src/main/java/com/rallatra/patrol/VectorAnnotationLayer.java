/*
 * Overlay for the annotation layer shown over the vector base map in mode 1; it only forwards its
 * arguments.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.AbstractKeyedOverlay;

public class VectorAnnotationLayer extends AbstractKeyedOverlay {

    public VectorAnnotationLayer(String bigId, String label, String value) {
        super(bigId, label, value);
    }
}
