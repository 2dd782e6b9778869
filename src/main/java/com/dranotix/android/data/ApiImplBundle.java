/*
 * An empty subclass of DataApiModule, tagged with MenuButtonInfo for ApiImplProvider and kept from
 * code shrinking by Keep.
 */
package com.dranotix.android.data;

import android.support.annotation.Keep;

import com.eldatec.aars.data.DataApiModule;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ApiImplProvider;

@MenuButtonInfo(api = ApiImplProvider.class)
@Keep
public class ApiImplBundle extends DataApiModule implements ApiImplProvider {

}
