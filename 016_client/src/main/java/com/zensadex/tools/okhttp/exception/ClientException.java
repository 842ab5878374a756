/*
 * Checked exception for failed HTTP calls and bad URLs, so callers must catch or declare it.
 */
package com.zensadex.tools.okhttp.exception;

/**
 * HTTP客户端异常
 */
public class ClientException extends Exception {

    private static final long serialVersionUID = 1L;

    public ClientException(String message) {
        super(message);
    }
}
