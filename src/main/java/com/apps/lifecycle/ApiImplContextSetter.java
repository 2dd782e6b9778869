package com.apps.lifecycle;

/**
 * Implemented by objects that accept an ApiImplContext through this setter.
 */
public interface ApiImplContextSetter {
    void setApiImplContext(ApiImplContext apiImplContext);
}
