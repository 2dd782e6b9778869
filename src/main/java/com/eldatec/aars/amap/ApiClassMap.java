/*
 * Builds the table of class pairs this map module hands to the lifecycle framework, filling the
 * inherited ClassPairMap once in the constructor.
 */
package com.eldatec.aars.amap;

import com.apps.lifecycle.ApiImplProvider;
import com.apps.lifecycle.ClassPairMap;
import com.apps.lifecycle.InfoWindow;
import com.apps.lifecycle.MapController;
import com.apps.lifecycle.MapLifecycleListener;
import com.apps.lifecycle.MapTypeSelectorButton;
import com.apps.lifecycle.OfflineMapMenuButton;
import com.apps.lifecycle.OverlayFactory;
import com.apps.lifecycle.ViewItem;
import com.dranotix.android.amap.ApiImplBundle;

public class ApiClassMap extends ClassPairMap {

    /**
     * Six pairs are added in this fixed order, each with a lifecycle type first and the class used
     * for it second.
     */
    public ApiClassMap() {
        add(MapLifecycleListener.class, MapLifecycleCallbacks.class);
        add(ApiImplProvider.class, ApiImplBundle.class);
        add(MapController.class, AMapProvider.class);
        add(OverlayFactory.class, TileOverlayFactory.class);
        add(ViewItem.class, OfflineMapMenuButton.class);
        add(InfoWindow.class, MapTypeSelectorButton.class);
    }
}
