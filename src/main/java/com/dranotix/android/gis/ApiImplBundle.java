package com.dranotix.android.gis;

import android.support.annotation.Keep;

import com.eldatec.aars.gis.GisApiRegistry;
import com.apps.lifecycle.ApiImplProvider;
import com.apps.lifecycle.MenuButtonInfo;

/**
 * Keeps this class through code shrinking and declares it as an ApiImplProvider, taking all
 * behavior from GisApiRegistry.
 */
@Keep
@MenuButtonInfo (
        api = ApiImplProvider.class
)
public class ApiImplBundle extends GisApiRegistry implements ApiImplProvider {
}
