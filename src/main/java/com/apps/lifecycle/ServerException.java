package com.apps.lifecycle;

/**
 * 服务器异常
 */
public class ServerException extends ErrorCodeException {
    /**
     * Needs a non-null cause; errorCode is kept for callers to inspect.
     */
    public ServerException(ErrorCode errorCode, Throwable cause) {
        super(errorCode, cause);
    }
}
