/*
 * Unchecked, so read failures need no throws clause, and the second constructor keeps the
 * underlying error attached as the cause.
 */
package com.zensadex.tools.excelcsv.exception;

/**
 * @desc: 文件读取异常
 */
public class FileException extends RuntimeException {

    public FileException(String message) {
        super(message);
    }

    public FileException(String message, Throwable cause) {
        super(message, cause);
    }

}
