/*
 * Empty ApiImplRegistry subclass that implements ApiImplProvider, tagged with MenuButtonInfo
 * naming that interface and kept by @Keep through code shrinking.
 */
package com.dranotix.android;

import android.support.annotation.Keep;

import com.apps.lifecycle.ApiImplProvider;
import com.apps.lifecycle.ApiImplRegistry;
import com.apps.lifecycle.MenuButtonInfo;

@MenuButtonInfo(api=ApiImplProvider.class)
@Keep
public class ApiImplBundle extends ApiImplRegistry implements ApiImplProvider {
}
