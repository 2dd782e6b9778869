package com.apps.lifecycle;

/**
 * Implemented by objects that expose the ApiImplContext they hold.
 */
public interface ApiImplContextHolder {
    ApiImplContext getApiImplContext();
}
