/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package com.zensadex.starter.common.exception;

public class CaptchaException extends Exception{

	private static final long serialVersionUID = -6550886498142636261L;

	public CaptchaException(String message) {
		super(message);
	}

}
