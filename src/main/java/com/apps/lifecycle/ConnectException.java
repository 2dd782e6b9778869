package com.apps.lifecycle;

/**
 * 连接异常
 */
public class ConnectException extends ErrorCodeException {
    /**
     * Requires a non-null cause, whose message becomes this exception's message.
     */
    public ConnectException(ErrorCode errorCode, Throwable cause) {
        super(errorCode, cause);
    }
}
