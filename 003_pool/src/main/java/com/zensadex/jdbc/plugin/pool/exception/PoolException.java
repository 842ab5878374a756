package com.zensadex.jdbc.plugin.pool.exception;

/**
 * Unchecked failure of the connection pool: its config, a driver, a data source or a connection.
 */
public class PoolException extends RuntimeException {

    public PoolException(String message) {
        super(message);
    }

    public PoolException(String message, Throwable cause) {
        super(message, cause);
    }
}
