package com.eldatec.aars.maps;

import com.apps.lifecycle.ApiImplProvider;
import com.apps.lifecycle.ClassPairMap;
import com.apps.lifecycle.MapController;
import com.dranotix.android.maps.ApiImplBundle;

/**
 * Registry of the maps module. It pairs ApiImplProvider with the module's bundle, as every
 * module registry does.
 */
public class MapApiRegistry extends ClassPairMap {
    public MapApiRegistry() {
        add(ApiImplProvider.class, ApiImplBundle.class);
        add(MapController.class, Default3dMapProvider.class);
    }
}
