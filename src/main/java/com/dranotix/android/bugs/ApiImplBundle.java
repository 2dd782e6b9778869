/*
 * An empty subclass of BugsApiModule, tagged with MenuButtonInfo for ApiImplProvider and kept from
 * code shrinking by Keep.
 */
package com.dranotix.android.bugs;

import android.support.annotation.Keep;

import com.eldatec.aars.bugs.BugsApiModule;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ApiImplProvider;

@MenuButtonInfo(api = ApiImplProvider.class)
@Keep
public class ApiImplBundle extends BugsApiModule implements ApiImplProvider {

}
