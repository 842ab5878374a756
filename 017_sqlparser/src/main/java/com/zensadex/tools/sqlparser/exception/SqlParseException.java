package com.zensadex.tools.sqlparser.exception;

/**
 * SQL解析异常
 */
public class SqlParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public SqlParseException(String message) {
        super(message);
    }

    public SqlParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
