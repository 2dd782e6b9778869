package com.apps.lifecycle;

public class ErrorCodeException extends ApiException {
    public final ErrorCode errorCode;

    public interface ErrorCode {
    }

    /**
     * cause must not be null: its message becomes this exception's message.
     */
    public ErrorCodeException(ErrorCode errorCode, Throwable cause) {
        super(cause.getMessage(), cause);
        this.errorCode = errorCode;
    }
}
