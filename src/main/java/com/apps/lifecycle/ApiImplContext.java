package com.apps.lifecycle;

import android.content.Context;

import java.util.Collection;

/**
 * Everything an API implementation reaches through its context: debug and error logging, flags,
 * services, Android context and strings, task posting, and lookup of other implementations.
 */
public interface ApiImplContext {
    void debug(Object message);
    void reset();
    boolean isDebugEnabled();
    void setDebugEnabled(boolean enable);
    void logTrace(StackTraceElement caller, Object message);
    void logError(String message, Throwable error);
    void setFlag(String flag, Boolean value);
    <T> T getService(Class<T> type);
    Context getContext();
    String getString(int stringId);
    void execute(Runnable runnable);
    boolean post(Runnable runnable);
    boolean postDelayed(Runnable runnable, long delayMillis);
    <T> T getApi(Class<T> apiClass);
    <T> T getApiByName(String implName, Class<T> apiClass);
    <T> T getOptionalApi(Class<T> apiClass);
    <T> Collection<Class<? extends T>> getApiImpls(Class<T> apiClass);
    <T> Class<? extends T> findApiImpl(String implName, Class<T> apiClass);
    Class<?> getImplClass();
}
