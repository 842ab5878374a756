/*
 * Unchecked exception with only a message, so no throws clause is needed.
 */
package com.zensadex.starter.common.exception;

public class SmsException extends RuntimeException {

	public SmsException(String message) {
		super(message);
	}

}
