/*
 * BasicLayer for the base map added in mode 2; its constructor forwards the name and key.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.BasicLayer;

public class SatelliteLayer extends BasicLayer {

    public SatelliteLayer(String name, String key) {
        super(name, key);
    }
}
