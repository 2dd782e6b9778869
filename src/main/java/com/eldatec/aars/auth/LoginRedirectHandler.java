/*
 * Session listener that starts the login screen when a LOGIN state comes paired with
 * BAD_CREDENTIALS. It ignores other changes and session readiness.
 */
package com.eldatec.aars.auth;

import com.apps.lifecycle.ApiImplContextSetter;
import com.apps.lifecycle.AuthState;
import com.apps.lifecycle.ErrorCode;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.SessionStateListener;
import com.apps.lifecycle.UserSession;

@MenuButtonInfo(api = SessionStateListener.class)
public class LoginRedirectHandler extends AuthLoginLauncher implements SessionStateListener, ApiImplContextSetter {

    @Override
    public void onSessionReady(UserSession session) {
    }

    @Override
    public void onStateChanged(AuthState oldState, ErrorCode error) {
        if (AuthState.LOGIN.equals(oldState) && ErrorCode.BAD_CREDENTIALS.equals(error)) {
            launchLoginActivity();
        }
    }
}
