/*
 * Opens the login screen by starting the api context's activity class in a new task, with the
 * login fragment's class name passed as an extra.
 */
package com.eldatec.aars.auth;

import android.content.Context;
import android.content.Intent;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextSetter;
import com.dranotix.android.auth.AuthLoginFragment;

public class AuthLoginLauncher implements ApiImplContextSetter {
    public ApiImplContext apiContext;

    public void launchLoginActivity() {
        Context context = apiContext.getContext();
        Intent intent = new Intent(context, apiContext.getImplClass());
        // Needed because the context is not necessarily an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("activity.fragment.classname", AuthLoginFragment.class.getName());
        context.startActivity(intent);
    }

    @Override
    public void setApiImplContext(ApiImplContext apiImplContext) {
        this.apiContext = apiImplContext;
    }
}
