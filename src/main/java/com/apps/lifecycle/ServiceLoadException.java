package com.apps.lifecycle;

/**
 * Thrown when a service named in a registry can no longer be loaded or instantiated
 * (ServiceIterator). rootCause holds the reflection failure behind it.
 */
public class ServiceLoadException extends RuntimeException {
    public Throwable rootCause;

    public ServiceLoadException(String message) {
        super(message);
    }

    @Override
    public synchronized Throwable getCause() {
        return rootCause;
    }
}
