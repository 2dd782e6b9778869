package com.dranotix.android.data;

import android.support.annotation.Keep;

import com.eldatec.aars.data.DataApiRegistry;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ApiImplProvider;

@MenuButtonInfo(api = ApiImplProvider.class)
@Keep
public class ApiImplBundle extends DataApiRegistry implements ApiImplProvider {

}
