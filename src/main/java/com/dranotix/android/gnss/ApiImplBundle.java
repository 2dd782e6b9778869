/*
 * Declares an empty class that takes all its behaviour from ImplRegistry and offers it as an
 * ApiImplProvider; @Keep stops code shrinking from removing it.
 */
package com.dranotix.android.gnss;

import android.support.annotation.Keep;

import com.eldatec.aars.gnss.ImplRegistry;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ApiImplProvider;

@Keep
@MenuButtonInfo(api = ApiImplProvider.class)
public class ApiImplBundle extends ImplRegistry implements ApiImplProvider {
}
