/*
 * Unchecked exception holding just a message, so callers need not declare it.
 */
package com.zensadex.starter.common.exception;

public class DremioException extends RuntimeException{

	private static final long serialVersionUID = -944118909003612225L;

	public DremioException(String message) {
        super(message);
    }

}
