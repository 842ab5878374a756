/*
 * Unchecked exception that offers all five RuntimeException constructor forms, from no arguments
 * up to control over suppression and stack traces.
 */
package com.zensadex.starter.common.exception;

public class LinkNotExistException extends RuntimeException {

  public LinkNotExistException() {
    super();
  }

  public LinkNotExistException(String message) {
    super(message);
  }

  public LinkNotExistException(String message, Throwable cause) {
    super(message, cause);
  }

  public LinkNotExistException(Throwable cause) {
    super(cause);
  }

  /**
   * Passing false for writableStackTrace skips filling in the stack trace, which makes
   * construction cheaper when the exception is thrown often.
   */
  public LinkNotExistException(String message, Throwable cause,
                               boolean enableSuppression,
                               boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }
}
