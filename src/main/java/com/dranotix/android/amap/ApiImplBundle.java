package com.dranotix.android.amap;

import android.support.annotation.Keep;

import com.eldatec.aars.amap.ApiClassMap;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ApiImplProvider;

@MenuButtonInfo(api = ApiImplProvider.class)
@Keep
public class ApiImplBundle extends ApiClassMap implements ApiImplProvider {
}
