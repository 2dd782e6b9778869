/*
 * Registers the map API implementation under the name default3dmap as an ApiImplProvider, kept
 * through shrinking by @Keep.
 */
package com.dranotix.android.maps;

import android.support.annotation.Keep;

import com.eldatec.aars.maps.MapApiRegistry;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ApiImplProvider;

@MenuButtonInfo(api = ApiImplProvider.class, name = "default3dmap")
@Keep
public class ApiImplBundle extends MapApiRegistry implements ApiImplProvider {

}
