/*
 * Registers PatrolApiRegistry as an ApiImplProvider; @Keep stops code shrinking from removing or
 * renaming it.
 */
package com.dranotix.android.patrol;

import android.support.annotation.Keep;

import com.rallatra.patrol.PatrolApiRegistry;
import com.apps.lifecycle.ApiImpl;
import com.apps.lifecycle.ApiImplProvider;

@ApiImpl(api = {
        ApiImplProvider.class,
})
@Keep
public class ApiImplBundle extends PatrolApiRegistry implements ApiImplProvider{

}
