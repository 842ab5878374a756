package com.zensadex.starter.common.exception;

/**
 * Unchecked: a shared resource that is visible to signed-in users only was opened without a user.
 */
public class NeedLoginException extends RuntimeException {

    public NeedLoginException(String message) {
        super(message);
    }
}
