package com.apps.lifecycle;

/**
 * 权限异常
 */
public class AuthException extends ErrorCodeException {
    /**
     * cause must be non-null; the message is taken from cause.getMessage().
     */
    public AuthException(ErrorCode errorCode, Throwable cause) {
        super(errorCode, cause);
    }
}
