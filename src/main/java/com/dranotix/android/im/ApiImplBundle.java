package com.dranotix.android.im;

import android.support.annotation.Keep;

import com.eldatec.aars.chatmedia.ImApiRegistry;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ApiImplProvider;

@MenuButtonInfo(api = ApiImplProvider.class)
@Keep
public class ApiImplBundle extends ImApiRegistry implements ApiImplProvider {
}
