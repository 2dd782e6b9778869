/*
 * Exposes the messaging ApiRegistry as an unnamed ApiImplProvider, with @Keep so that shrinking
 * retains the class.
 */
package com.dranotix.android.mns;

import android.support.annotation.Keep;

import com.eldatec.aars.messaging.ApiRegistry;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ApiImplProvider;

@MenuButtonInfo(api = ApiImplProvider.class)
@Keep
public class ApiImplBundle extends ApiRegistry implements ApiImplProvider {

}
