/*
 * Exception type for auth failures, created with or without a message through ApiException.
 */
package com.eldatec.aars.auth;

import com.apps.lifecycle.ApiException;

public class AuthException extends ApiException {

    public AuthException(String msg) {
        super(msg);
    }

    public AuthException() {
    }
}
