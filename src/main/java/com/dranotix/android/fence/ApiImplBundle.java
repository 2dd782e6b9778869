/*
 * An empty subclass of FenceApiRegistry, tagged with MenuButtonInfo for ApiImplProvider and kept
 * from code shrinking by Keep, adding nothing.
 */
package com.dranotix.android.fence;

import android.support.annotation.Keep;

import com.eldatec.aars.fence.FenceApiRegistry;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ApiImplProvider;

@MenuButtonInfo(api = ApiImplProvider.class)
@Keep
public class ApiImplBundle extends FenceApiRegistry implements ApiImplProvider {

}
