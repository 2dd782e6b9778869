package com.apps.lifecycle;

/**
 * The signed-in user's request (AuthManager.getRequest) under the names the GIS, layer and
 * drawing code call it by. Entities take their owner fields from it (applyDefaults/init).
 */
public final class SessionFactory {
    private SessionFactory() {
    }

    public static AuthRequestInfo create(ApiImplContext context) {
        return context.getApi(AuthManager.class).getRequest();
    }

    public static AuthRequestInfo currentAuth(ApiImplContext context) {
        return create(context);
    }

    public static AuthRequestInfo authInfo(ApiImplContext context) {
        return create(context);
    }

    public static AuthRequestInfo getRequestInfo(ApiImplContext context) {
        return create(context);
    }

    public static AuthRequestInfo getAuthRequest(ApiImplContext context) {
        return create(context);
    }

    public static AuthRequestInfo getAuthRequestInfo(ApiImplContext context) {
        return create(context);
    }

    public static AuthRequestInfo getSession(ApiImplContext context) {
        return create(context);
    }

    public static AuthRequestInfo getInstance(ApiImplContext context) {
        return create(context);
    }
}
