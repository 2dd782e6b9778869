/*
 * Overlay for the image base map shown in mode 0; its constructor only forwards its arguments.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.AbstractKeyedOverlay;

public class ImageBaseMapLayer extends AbstractKeyedOverlay {

    public ImageBaseMapLayer(String bigId, String label, String value) {
        super(bigId, label, value);
    }
}
