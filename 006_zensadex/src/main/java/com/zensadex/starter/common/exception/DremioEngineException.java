/*
 * Unchecked exception that carries an HTTP status code beside its message; the status stays 500
 * unless the HttpStatus constructor replaces it.
 */
package com.zensadex.starter.common.exception;

import org.springframework.http.HttpStatus;

/**
 * Base exception for dremio-engine calls.
 */
public class DremioEngineException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    /**
     * Every constructor except the HttpStatus one leaves this at 500, including those that wrap a
     * cause.
     */
    private int status = HttpStatus.INTERNAL_SERVER_ERROR.value();

    public DremioEngineException(String message) {
        super(message);
    }

    public DremioEngineException(HttpStatus status, String message) {
        super(message);
        this.status = status.value();
    }

    public DremioEngineException(Throwable cause) {
        super(cause);
    }

    public DremioEngineException(String message, Throwable cause) {
        super(message, cause);
    }

}
