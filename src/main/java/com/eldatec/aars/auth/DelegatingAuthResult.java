/*
 * Adapts an AuthInfo to AuthResultInfo. The delegate's details are copied into this map once at
 * construction, and each accessor forwards to a delegate getter, often under a different name.
 */
package com.eldatec.aars.auth;

import com.apps.lifecycle.AuthResultInfo;
import com.apps.lifecycle.AuthState;
import com.apps.lifecycle.ErrorCode;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DelegatingAuthResult extends HashMap<String, Object> implements AuthResultInfo {
    public final AuthInfo delegate;

    public DelegatingAuthResult(AuthInfo delegate) {
        // The delegate must be non-null because it is dereferenced here. putAll copies the
        // entries, so later changes to the delegate's details are not seen through this map.
        this.delegate = delegate;
        Map<String, Object> details = delegate.getDetails();
        if (details != null) {
            putAll(details);
        }
    }

    @Override
    public String getToken() {
        // The token is the delegate's username, while getUsername below returns the signatory.
        return delegate.getUsername();
    }

    @Override
    public UUID getUserId() {
        // The user id comes from the signature, and the scopes below come from the resources list.
        return delegate.getSignature();
    }

    @Override
    public String getUsername() {
        return delegate.getSignatory();
    }

    @Override
    public Collection<String> getScopes() {
        return delegate.getResources();
    }

    @Override
    public AuthState getState() {
        return delegate.getStatus();
    }

    @Override
    public Map<String, String> getWebsites() {
        return delegate.getWebsites();
    }

    @Override
    public Collection<String> getPermissions() {
        return delegate.getAuthorities();
    }

    @Override
    public ErrorCode error() {
        return delegate.getError();
    }
}
