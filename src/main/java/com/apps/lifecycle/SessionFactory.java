package com.apps.lifecycle;

/**
 * The signed-in user's request (AuthManager.getRequest), as the GIS, layer and drawing code
 * call it. Entities take their owner fields from it (applyDefaults/init).
 */
public final class SessionFactory {
    private SessionFactory() {
    }

    public static AuthRequestInfo getAuthRequestInfo(ApiImplContext context) {
        return context.getApi(AuthManager.class).getRequest();
    }
}
