package com.apps.lifecycle;

/**
 * 解析异常
 */
public class ParseException2 extends ErrorCodeException {
    /**
     * cause must be non-null, as ErrorCodeException reads its message.
     */
    public ParseException2(ErrorCode errorCode, Throwable cause) {
        super(errorCode, cause);
    }
}
