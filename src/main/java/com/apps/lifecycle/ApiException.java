package com.apps.lifecycle;

/**
 * Api异常
 */
public class ApiException extends RuntimeException {

    /**
     * Unchecked (extends RuntimeException), so throwing methods need not declare it.
     */
    public ApiException() {
        super();
    }

    public ApiException(String message) {
        super(message);
    }

    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }

    public ApiException(Throwable cause) {
        super(cause);
    }
}
