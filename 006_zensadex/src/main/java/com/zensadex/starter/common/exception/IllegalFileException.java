/*
 * Checked exception carrying only a message, which callers must catch or declare.
 */
package com.zensadex.starter.common.exception;

public class IllegalFileException extends Exception{

	public IllegalFileException(String message) {
		super(message);
	}

}
