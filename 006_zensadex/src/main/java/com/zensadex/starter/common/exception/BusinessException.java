/*
 * Checked exception with only a message, so callers must handle or declare it.
 */
package com.zensadex.starter.common.exception;

public class BusinessException extends Exception {

	public BusinessException(String message) {
		super(message);
	}

}
