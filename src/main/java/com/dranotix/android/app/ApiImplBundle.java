/*
 * Declares an empty class that takes all its behaviour from ApiImplRegistry, kept by the @Keep
 * annotation and tagged MenuButtonInfo with ApiImplProvider.
 */
package com.dranotix.android.app;

import android.support.annotation.Keep;

import com.eldatec.aars.app.ApiImplRegistry;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ApiImplProvider;

@MenuButtonInfo(api = ApiImplProvider.class)
@Keep
public class ApiImplBundle extends ApiImplRegistry implements ApiImplProvider {
}
