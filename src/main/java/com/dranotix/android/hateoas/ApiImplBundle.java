/*
 * An empty class that joins HateoasApiRegistry's inherited behaviour to the ApiImplProvider type,
 * and @Keep protects it from code shrinking.
 */
package com.dranotix.android.hateoas;

import android.support.annotation.Keep;

import com.eldatec.aars.hateoas.HateoasApiRegistry;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ApiImplProvider;

@MenuButtonInfo(api = ApiImplProvider.class)
@Keep
public class ApiImplBundle extends HateoasApiRegistry implements ApiImplProvider {


}
