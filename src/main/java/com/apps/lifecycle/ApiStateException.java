package com.apps.lifecycle;

/**
 * Api状态异常
 */
public class ApiStateException extends ApiException {
    /**
     * Unchecked, like its ApiException parent; message and cause may be omitted.
     */
    public ApiStateException() {
        super();
    }

    public ApiStateException(String message) {
        super(message);
    }

    public ApiStateException(String message, Throwable cause) {
        super(message, cause);
    }
}
