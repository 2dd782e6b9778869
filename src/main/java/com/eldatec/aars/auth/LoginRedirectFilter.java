/*
 * Connection listener that opens the login screen when the state becomes LOGIN with
 * BAD_CREDENTIALS. It ignores connection readiness and always reports itself connected and
 * cleared.
 */
package com.eldatec.aars.auth;

import com.apps.lifecycle.ApiImplContextSetter;
import com.apps.lifecycle.AuthState;
import com.apps.lifecycle.Connection;
import com.apps.lifecycle.ConnectionStateListener;
import com.apps.lifecycle.ErrorCode;
import com.apps.lifecycle.MenuButtonInfo;

@MenuButtonInfo(api = ConnectionStateListener.class)
public class LoginRedirectFilter extends AuthLoginLauncher implements ConnectionStateListener, ApiImplContextSetter {

    @Override
    public void onConnectionReady(Connection connection) {
    }

    @Override
    public void onStateChanged(AuthState state, ErrorCode variant) {
        // Any other state or error code is ignored.
        if (AuthState.LOGIN.equals(state) && ErrorCode.BAD_CREDENTIALS.equals(variant)) {
            launchLoginActivity();
        }
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public boolean clear() {
        return true;
    }
}
