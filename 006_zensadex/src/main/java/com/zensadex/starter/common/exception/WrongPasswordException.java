package com.zensadex.starter.common.exception;

/**
 * Unchecked: the password given for a password-protected share does not match.
 */
public class WrongPasswordException extends RuntimeException {

    public WrongPasswordException(String message) {
        super(message);
    }
}
