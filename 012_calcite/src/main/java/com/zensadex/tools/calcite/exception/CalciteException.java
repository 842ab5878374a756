/*
 * Unchecked, so methods that throw it need no throws clause; the second constructor keeps the
 * underlying cause.
 */
package com.zensadex.tools.calcite.exception;

/**
 * SQL 生成异常
 */
public class CalciteException extends RuntimeException {

    public CalciteException(String message) {
        super(message);
    }

    public CalciteException(String message, Throwable cause) {
        super(message, cause);
    }
}
