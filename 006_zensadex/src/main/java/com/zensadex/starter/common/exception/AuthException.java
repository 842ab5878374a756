/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package com.zensadex.starter.common.exception;

public class AuthException extends Exception{

	private static final long serialVersionUID = 4973608667652183916L;

	public AuthException(String message) {
        super(message);
    }
	
}
