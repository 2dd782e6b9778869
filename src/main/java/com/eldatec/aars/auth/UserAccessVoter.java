/*
 * Answers access checks for entities and their properties from the set of scope strings on the
 * current AuthManager request. A check grants access when the set holds the most specific key or
 * any broader one, and denies it otherwise; with no context it abstains. refreshResources reloads
 * the set before each lookup, and both check methods are synchronized so one caller cannot clear
 * the shared set during another caller's lookup.
 */
package com.eldatec.aars.auth;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextSetter;
import com.apps.lifecycle.AuthChecker;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.StringUtils4;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

@MenuButtonInfo(api = AuthChecker.class)
public class UserAccessVoter implements AuthChecker, ApiImplContextSetter {
    public final Set<String> resources = new HashSet<>();
    public ApiImplContext context;
    /**
     * Time of the last reload in milliseconds; the abs() in refreshResources keeps a clock that
     * moved backward from blocking reloads.
     */
    public long lastRefresh = 0;

    @Override
    public synchronized AuthResult authorize(String entityName, HttpMethod method) {
        if (context == null) {
            return AuthResult.ABSTAIN;
        }
        if (context.isDebugEnabled()) {
            context.debug("user AccessDecisionVoter vote> EntityName > " + entityName +" \\| method > "+method.name());
        }
        refreshResources();
        String key = entityName + "." + method.name();
        if (resources.contains(key)) {
            return AuthResult.GRANTED;
        }
        key = entityName;
        if (resources.contains(key)) {
            return AuthResult.GRANTED;
        }
        return AuthResult.DENIED;
    }

    @Override
    public synchronized AuthResult authorize(String entityName, String property, HttpMethod method) {
        if (context == null) {
            return AuthResult.ABSTAIN;
        }
        if (context.isDebugEnabled()) {
            context.debug("user AccessDecisionVoter vote> EntityName > " + entityName +"  " +"\\|"+"property"+property+" \\| method > "+method.name());
        }
        refreshResources();
        String key = entityName + "." + property + "."+method.name();
        if (resources.contains(key)) {
            return AuthResult.GRANTED;
        }
        key = entityName+"."+property;
        if (resources.contains(key)) {
            return AuthResult.GRANTED;
        }
        key = entityName;
        if (resources.contains(key)) {
            return AuthResult.GRANTED;
        }

        return AuthResult.DENIED;
    }

    public void refreshResources() {
        // Reload the granted resources at most every three seconds; an empty answer (no user yet, or
        // a session between two logins) is not kept, so the hooks asking at a login see its scopes.
        if (!resources.isEmpty() && Math.abs(System.currentTimeMillis() - lastRefresh) < 3000) {
            return;
        }
        lastRefresh = System.currentTimeMillis();

        // Cleared before reloading so scopes from an earlier request do not linger; with no
        // manager or request the set stays empty, every check is denied, and the next call reloads
        // again.
        resources.clear();
        AuthManager manager = context.getApi(AuthManager.class);
        if (manager != null) {
            AuthRequestInfo requestTokenVo = manager.getRequest();
            if (requestTokenVo != null) {
                Collection<String> scopes = requestTokenVo.getScopes();
                if (scopes != null) {
                    resources.addAll(scopes);
                }
                if (context.isDebugEnabled()) {
                    context.debug(StringUtils4.newBuilder("user AccessDecisionVoter vote> resources > ").append(resources).toString());
                }
            }
        }

    }

    @Override
    public void setApiImplContext(ApiImplContext apiImplContext) {
        this.context = apiImplContext;
    }
}
