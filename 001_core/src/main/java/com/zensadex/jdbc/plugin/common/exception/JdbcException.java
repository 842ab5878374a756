/*
 * A checked exception for plugin failures, so callers must either catch it or declare it.
 */
package com.zensadex.jdbc.plugin.common.exception;

/**
 * JDBC 插件服务异常：元数据读取、SQL 生成与执行失败时抛出
 */
public class JdbcException extends Exception {

    public JdbcException(String message) {
        super(message);
    }

    /**
     * Use this constructor to keep the underlying SQLException or other cause in the chain.
     */
    public JdbcException(String message, Throwable cause) {
        super(message, cause);
    }
}
