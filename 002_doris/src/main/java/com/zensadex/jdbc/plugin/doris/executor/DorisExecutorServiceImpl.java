/*
 * Runs SQL over the single JDBC connection supplied at construction and turns the results or
 * failures into plugin values or a JdbcException. Each method validates its input, prepares a
 * statement, and closes the statement and result set with try-with-resources while leaving the
 * connection open. Failures pass through formatErrNotice, which trims Doris error text down to its
 * detail part.
 */
package com.zensadex.jdbc.plugin.doris.executor;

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
 * Doris SQL执行服务实现类
 *
 */
@ServiceInterceptor
public class DorisExecutorServiceImpl implements IExecutorService {

    /**
     * Doris 异常消息中详细信息的前缀.
     */
    private static final String ERR_MSG_DORIS_DETAIL = "detailMessage = ";

    /**
     * 数据库连接.
     */
    private final Connection connection;


    /**
     * 构造函数.
     *
     * @param connection 数据库连接
     */
    public DorisExecutorServiceImpl(final Connection connection) {
        this.connection = connection;
    }

    /**
     * 执行sql获取结果.
     *
     * @param workSQL sql语句
     * @return object
     */
    @MethodInterceptor
    @Override
    public Object execute(final String workSQL) throws JdbcException {
        // The empty-SQL JdbcException is thrown inside this try, so the catch below re-wraps it
        // with the same message.
        try {
            if (StringUtils.isEmpty(workSQL)){
                throw new JdbcException("执行的sql不能为空");
            }
            // This method has no connection check, so a null connection fails inside the try and
            // surfaces as a JdbcException carrying that exception's message.
            try (PreparedStatement preparedStatement = connection.prepareStatement(workSQL);
                 ResultSet resultSet = preparedStatement.executeQuery()) {
                return SqlDataHandelUtils.handleResData(resultSet);
            }
        } catch (Exception exception) {
            // Unlike executeUpdate and getTotalCount, the original exception is not attached as
            // the cause.
            String msg = formatErrNotice(exception);
            throw new JdbcException(msg);
        }
    }

    /**
     * 执行 SQL 查询并返回结果。
     *
     * @param sql    要执行的 SQL 查询语句
     * @param params 查询参数
     * @return 查询结果，每行为一个值列表
     * @throws JdbcException 如果执行过程中发生错误
     */
    @MethodInterceptor
    @Override
    public List<List<Object>> executeQuery(String sql, Object[] params) throws JdbcException {
        if (connection == null) {
            throw new JdbcException("连接配置信息不能为空");
        }
        if (sql == null || sql.trim().isEmpty()) {
            throw new JdbcException("SQL 查询语句不能为空");
        }

        List<List<Object>> result = new ArrayList<>();
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            // Parameters bind 1-based in array order, and a null or empty params array runs the
            // SQL unbound.
            if (params != null && params.length > 0) {
                for (int i = 0; i < params.length; i++) {
                    pstmt.setObject(i + 1, params[i]);
                }
            }

            try (ResultSet rs = pstmt.executeQuery()) {

                // 处理每一行数据
                while (rs.next()) {
                    List<Object> row = new ArrayList<>();
                    // Every column of each row is read with getObject in column order, so an empty
                    // result set returns an empty list.
                    int columnCount = rs.getMetaData().getColumnCount();
                    for (int i = 1; i <= columnCount; i++) {
                        row.add(rs.getObject(i));
                    }
                    result.add(row);
                }
            }
        } catch (SQLException e) {
            // Only SQLException is converted here; other runtime exceptions propagate unchanged.
            String msg =formatErrNotice(e);
            throw new JdbcException(msg);
        }
        return result;
    }

    /**
     * 执行 SQL 更新（INSERT、UPDATE、DELETE）。
     *
     * @param sql    要执行的 SQL 更新语句
     * @return 受影响的行数
     * @throws JdbcException 如果执行过程中发生错误
     */
    @MethodInterceptor
    @Override
    public int executeUpdate(String sql) throws JdbcException {
        if (connection == null) {
            throw new JdbcException("连接配置信息不能为空");
        }
        if (sql == null || sql.trim().isEmpty()) {
            throw new JdbcException("SQL 更新语句不能为空");
        }
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            // Returns the JDBC update count, so statements that change no rows, such as DDL, yield
            // 0.
            return pstmt.executeUpdate();
        } catch (SQLException e) {
            String msg =formatErrNotice(e);
            throw new JdbcException("执行 SQL 更新失败: " + msg, e);
        }
    }

    /**
     * 执行 SQL 查询聚合函数，返回数值结果。
     *
     * @param sql 要执行的 SQL 查询语句
     * @return 查询结果
     * @throws JdbcException 如果执行过程中发生错误
     */
    @MethodInterceptor
    @Override
    public Long getTotalCount(String sql) throws JdbcException {
        if (connection == null || sql == null || sql.trim().isEmpty()) {
            throw new JdbcException("连接信息或SQL语句不能为空");
        }
        try (PreparedStatement ps = connection.prepareStatement(sql);
             ResultSet rs = ps.executeQuery()) {
            // Only column 1 of the first row is read; no row yields 0, and an SQL NULL also reads
            // as 0 through getLong.
            if (rs.next()) {
                return rs.getLong(1);
            }
            return 0L;
        } catch (SQLException e) {
            String msg =formatErrNotice(e);
            throw new JdbcException("执行SQL查询失败：" + msg, e);
        }
    }

    /**
     * 截取异常消息中 detailMessage 之后的内容
     *
     * @param e 异常.
     * @return 处理后的异常信息
     */
    private String formatErrNotice(final Throwable e) {
        // Keeps the text after the first detailMessage = marker, so "errCode = 2, detailMessage =
        // Unknown table" becomes "Unknown table"; a message without the marker, or a null one, is
        // returned as it is.
        String msg = e.getMessage();
        if (msg != null && msg.contains(ERR_MSG_DORIS_DETAIL)) {
            msg = msg.substring(msg.indexOf(ERR_MSG_DORIS_DETAIL) + ERR_MSG_DORIS_DETAIL.length());
        }
        return msg;
    }

}
