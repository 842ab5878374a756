/*
 * Runs SQL on the JDBC connection passed to the constructor, which it uses but never closes. Each
 * method checks its input, prepares a statement, and closes the statement and result set through
 * try-with-resources before returning. SQLExceptions are rethrown as JdbcException carrying only
 * the message. execute hands the result set to SqlDataHandelUtils.handleResData, executeQuery
 * returns raw rows, executeUpdate returns the affected count and getTotalCount reads one number.
 */
package com.zensadex.jdbc.plugin.selectdb.executor;

import com.zensadex.jdbc.plugin.common.exception.JdbcException;
import com.zensadex.jdbc.plugin.common.utils.SqlDataHandelUtils;
import com.zensadex.jdbc.plugin.core.annotation.MethodInterceptor;
import com.zensadex.jdbc.plugin.core.annotation.ServiceInterceptor;
import com.zensadex.jdbc.plugin.core.api.IExecutorService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Selectdb 执行服务层
 **/
@ServiceInterceptor
public class SelectDbExecutorServiceImpl implements IExecutorService {
    private final Connection connection;

    public SelectDbExecutorServiceImpl(Connection connection) {
        this.connection = connection;
    }

    @Override
    @MethodInterceptor
    public Object execute(String sql) throws JdbcException {
        // StringUtils.isEmpty rejects only null and the empty string, so unlike the other methods,
        // whitespace-only SQL passes this check and reaches the driver.
        if(StringUtils.isEmpty(sql)){
            throw new JdbcException("执行的sql不能为空");
        }
        try  {
            try (PreparedStatement preparedStatement = connection.prepareStatement(sql);
                 ResultSet resultSet = preparedStatement.executeQuery()){
                // handleResData must finish reading the result set here, because it is closed as
                // soon as this block exits.
                return SqlDataHandelUtils.handleResData(resultSet);
            }
        } catch (Exception e) {
            throw new JdbcException(e.getMessage());
        }
    }

    @Override
    @MethodInterceptor
    public List<List<Object>> executeQuery(String sql, Object[] params) throws JdbcException {
        if (connection == null) {
            throw new JdbcException("连接配置信息不能为空");
        }

        if (sql == null || sql.trim().isEmpty()) {
            throw new JdbcException("SQL 查询语句不能为空");
        }

        List<List<Object>> result = new ArrayList<>();

        try  {
             try(PreparedStatement pstmt = connection.prepareStatement(sql)) {
                 // JDBC parameters are 1-based, so params[0] binds the first ? placeholder; with
                 // null or empty params the SQL runs unbound.
                 if (params != null && params.length > 0) {
                     for (int i = 0; i < params.length; i++) {
                         pstmt.setObject(i + 1, params[i]);
                     }
                 }

                 try (ResultSet rs = pstmt.executeQuery()) {
                     while (rs.next()) {
                         List<Object> row = new ArrayList<>();
                         // Each row becomes a list of column values in select order; a query with
                         // no rows yields an empty list.
                         int columnCount = rs.getMetaData().getColumnCount();
                         for (int i = 1; i <= columnCount; i++) {
                             row.add(rs.getObject(i));
                         }
                         result.add(row);
                     }
                 }
             }
        } catch (SQLException e) {
            throw new JdbcException(e.getMessage());
        }
        return result;
    }

    @Override
    @MethodInterceptor
    public int executeUpdate(String sql) throws JdbcException {
        if (connection == null) {
            throw new JdbcException("连接配置信息不能为空");
        }

        if (sql == null || sql.trim().isEmpty()) {
            throw new JdbcException("SQL 更新语句不能为空");
        }
        try {
            try(PreparedStatement pstmt = connection.prepareStatement(sql)) {
                // Returns the driver's affected-row count.
                return pstmt.executeUpdate();
            }
        } catch (SQLException e) {
            throw new JdbcException(e.getMessage());
        }
    }

    @Override
    @MethodInterceptor
    public Long getTotalCount(String sql) throws JdbcException {
        if (connection == null || sql == null || sql.trim().isEmpty()) {
            throw new JdbcException("连接信息或SQL语句不能为空");
        }

        try(PreparedStatement ps = connection.prepareStatement(sql);
            ResultSet rs = ps.executeQuery()){
            // Reads column 1 of the first row as a long, e.g. the single row of a SELECT COUNT(*);
            // later rows are ignored, an empty result gives 0, and SQL NULL also reads as 0
            // through getLong.
            if (rs.next()) {
                return rs.getLong(1);
            }
            return 0L;
        } catch (SQLException e) {
            throw new JdbcException(e.getMessage());
        }
    }
}
