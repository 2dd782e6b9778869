package com.dranotix.android.worker;

import android.support.annotation.Keep;

import com.eldatec.aars.worker.ApiRegistry;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ApiImplProvider;

@MenuButtonInfo(api = ApiImplProvider.class)
@Keep
public class ApiImplBundle extends ApiRegistry implements ApiImplProvider {
}
