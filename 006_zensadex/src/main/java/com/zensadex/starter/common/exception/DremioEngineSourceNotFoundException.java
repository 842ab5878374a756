/*
 * Unchecked exception that pairs its message with an HTTP status code, defaulting to 404 rather
 * than DremioEngineException's 500.
 */
package com.zensadex.starter.common.exception;

import org.springframework.http.HttpStatus;

public class DremioEngineSourceNotFoundException  extends RuntimeException {
    private static final long serialVersionUID = 1L;
    /**
     * Only the HttpStatus constructor overrides this, and it accepts any status, so this exception
     * can carry a code other than 404.
     */
    private int status = HttpStatus.NOT_FOUND.value();

    public DremioEngineSourceNotFoundException(String message) {
        super(message);
    }

    public DremioEngineSourceNotFoundException(HttpStatus status, String message) {
        super(message);
        this.status = status.value();
    }

    public DremioEngineSourceNotFoundException(Throwable cause) {
        super(cause);
    }

    public DremioEngineSourceNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
