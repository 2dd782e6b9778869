/*
 * Declares an empty class that takes all its behaviour from AuthServiceRegistry, kept by the @Keep
 * annotation and tagged MenuButtonInfo with ApiImplProvider as api.
 */
package com.dranotix.android.auth;

import android.support.annotation.Keep;

import com.eldatec.aars.auth.AuthServiceRegistry;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ApiImplProvider;

@MenuButtonInfo(api = ApiImplProvider.class)
@Keep
public class ApiImplBundle extends AuthServiceRegistry implements ApiImplProvider {
}
