/*
 * Unchecked exception carrying only a message, thrown without needing a throws clause.
 */
package com.zensadex.starter.common.exception;

public class RedissonLockException extends RuntimeException {

	private static final long serialVersionUID = -6422212844622271825L;

	public RedissonLockException(String message) {
        super(message);
    }

}
