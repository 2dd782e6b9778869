/*
 * An overlay group for base layers whose invalidateName only clears the inherited cachedName.
 */
package com.eldatec.aars.gis;

import com.apps.lifecycle.OverlayGroup;

public class BaseLayerItem extends OverlayGroup {
    public BaseLayerItem(String name, String path) {
        super(name, path);
    }

    @Override
    public void invalidateName() {
        cachedName = null;
    }
}
