package com.dranotix.android.bugs;

import android.support.annotation.Keep;

import com.eldatec.aars.bugs.BugsApiRegistry;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ApiImplProvider;

@MenuButtonInfo(api = ApiImplProvider.class)
@Keep
public class ApiImplBundle extends BugsApiRegistry implements ApiImplProvider {

}
