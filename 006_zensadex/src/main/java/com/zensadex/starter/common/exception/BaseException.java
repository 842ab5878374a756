package com.zensadex.starter.common.exception;

/**
 * Unchecked base failure of the common starter; the global handler answers it with FAILURE and
 * HTTP 500.
 */
public class BaseException extends RuntimeException {

    public BaseException(String message) {
        super(message);
    }

    public BaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
