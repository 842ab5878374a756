/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.zensadex.starter.common.exception;

public class PreviewException extends RuntimeException {

  private static final long serialVersionUID = 6889855134686307145L;

  public PreviewException(String message) {
    super(message);
  }
}
