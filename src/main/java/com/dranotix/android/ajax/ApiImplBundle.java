package com.dranotix.android.ajax;

import android.support.annotation.Keep;

import com.eldatec.aars.ajax.AjaxApiBundle;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ApiImplProvider;

@MenuButtonInfo(api = ApiImplProvider.class)
@Keep
public class ApiImplBundle extends AjaxApiBundle implements ApiImplProvider {
}
