package com.dranotix.android.sets;

import android.support.annotation.Keep;

import com.eldatec.aars.sets.SetsApiBundle;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ApiImplProvider;

@MenuButtonInfo(api = ApiImplProvider.class)
@Keep
public class ApiImplBundle extends SetsApiBundle implements ApiImplProvider {
}
