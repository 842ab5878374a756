package com.zensadex.jdbc.plugin.core.api;

import com.zensadex.jdbc.plugin.common.exception.JdbcException;

import java.util.List;

/**
 * Runs SQL on one database. All failures surface as JdbcException. Query rows come back as lists
 * of column values, one inner list per row.
 */
public interface IExecutorService {

    /**
     * 执行 SQL 语句
     * @param sql
     * @return
     * @throws JdbcException
     */
    Object execute(String sql) throws JdbcException;

    /**
     * 执行 SQL 有返回值
     * @param sql
     * @param params
     * @return
     * @throws JdbcException
     */
    List<List<Object>> executeQuery(String sql, Object[] params) throws JdbcException;

    /**
     * 执行 SQL 无返回值
     * @param sql
     * @return
     * @throws JdbcException
     */
    int executeUpdate(String sql) throws JdbcException;

    /**
     * 获取表格的数据总数
     * @param tableName
     * @return
     * @throws JdbcException
     */
    Long getTotalCount(String tableName) throws JdbcException;
}
