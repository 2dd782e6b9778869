/*
 * Adapts one AuthWebsite to the AuthRequestInfo interface and also acts as a map of its
 * attributes. Most getters forward to a website getter or field. property and getSessionId instead
 * read entries that were copied into the map when it was constructed.
 */
package com.eldatec.aars.auth;

import com.apps.lifecycle.ErrorCode;
import com.apps.lifecycle.AuthState;
import com.apps.lifecycle.AuthRequestInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class  AuthWebsiteMap extends HashMap<String, Object> implements AuthRequestInfo {
    public final AuthWebsite website;

    /**
     * Attributes are copied once, so later changes to the website's attribute map do not show
     * here; null attributes leave the map empty.
     */
    public AuthWebsiteMap(AuthWebsite website) {
        this.website = website;
        Map<String, Object>  externalParams = website.getAttributes();
        if (externalParams != null) {
            putAll(externalParams);
        }
    }

    @Override
    public String getToken() {
        return website.getUsername();
    }

    @Override
    public UUID getUserId() {
        return website.getWebsiteId();
    }

    @Override
    public String getUsername() {
        return website.getWebsite();
    }

    @Override
    public Collection<String> getScopes() {
        return website.getAuthorities();
    }

    @Override
    public AuthState getState() {
        return website.getScope();
    }

    @Override
    public String getRealm() {
        return website.description;
    }

    @Override
    public UUID getRequestId() {
        return website.getAssignTo();
    }

    @Override
    public String getRedirectUrl() {
        return website.getAssignToLabel();
    }

    @Override
    public UUID getSessionId() {
        // The "token" entry may be a UUID or text. Text such as "abc" makes UUID.fromString throw,
        // and the catch swallows that, so the method returns null, as it does when the entry is
        // absent.
        try {
            Object token = get("token");
            if (token instanceof UUID) {
                return (UUID) token;
            } else if (token != null) {
                return UUID.fromString(token.toString());
            }
        } catch (Throwable ignored) {

        }
        return null;
    }

    @Override
    public String getClientId() {
        return website.getAssignToPath();
    }

    @Override
    public ErrorCode error() {
        return website.getError();
    }

    @Override
    public Object property(String name) {
        return get(name);
    }

    @Override
    public String url() {
        return website.getPath();
    }
}
