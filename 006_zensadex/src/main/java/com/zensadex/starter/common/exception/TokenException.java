/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.zensadex.starter.common.exception;

public class TokenException extends RuntimeException {

	private static final long serialVersionUID = -109638013567525177L;

	public TokenException(String message) {
        super(message);
    }

}
