/*
 * Runs SQL over one JDBC connection supplied at construction. execute returns whatever
 * SqlDataHandelUtils builds from a result set, and executeQuery binds positional parameters and
 * returns rows as lists of column objects. executeUpdate and executeBatchInsert return
 * affected-row counts, getTotalCount reads the first column of the first row, and checkTableExists
 * runs a count query through getTotalCount. Each statement is preceded by setUpSchema, which
 * applies the schema from DataSourceContextHolder to the shared connection. SQLExceptions are
 * logged and rethrown as JdbcException carrying only the message text; statements and result sets
 * are closed here, but the connection is not.
 */
package com.zensadex.jdbc.plugin.tdengine.executor;

import com.zensadex.jdbc.plugin.common.exception.JdbcException;
import com.zensadex.jdbc.plugin.common.handler.DataSourceContextHolder;
import com.zensadex.jdbc.plugin.common.utils.SqlDataHandelUtils;
import com.zensadex.jdbc.plugin.core.annotation.MethodInterceptor;
import com.zensadex.jdbc.plugin.core.annotation.ServiceInterceptor;
import com.zensadex.jdbc.plugin.core.api.IExecutorService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TDengine SQL执行服务实现
 */
@ServiceInterceptor
public class TdEngineExecutorServiceImpl implements IExecutorService {

    private static final Logger logger = LoggerFactory.getLogger(TdEngineExecutorServiceImpl.class);
    /**
     * Shared by every method and changed by setUpSchema before each statement; it is never closed
     * here, so its lifetime belongs to the caller.
     */
    private final Connection connection;

    public TdEngineExecutorServiceImpl(Connection connection) {
        this.connection = connection;
    }


    @MethodInterceptor
    @Override
    public Object execute(String sql) throws JdbcException {
        try {
            // This throw happens inside the outer try, so the JdbcException is caught below and
            // rewrapped with the same message.
            if (StringUtils.isEmpty(sql)) {
                throw new JdbcException("执行的sql不能为空");
            }
            logger.debug("Executing SQL: {}", sql);
            // 设置数据库上下文
            setUpSchema();

            // Uses executeQuery, so a statement that returns no result set fails as an
            // SQLException instead of running as an update.
            try (Statement statement = connection.createStatement();
                 ResultSet resultSet = statement.executeQuery(sql)) {
                return SqlDataHandelUtils.handleResData(resultSet);
            } catch (SQLException e) {
                logger.error("Failed to execute SQL: {}", sql, e);
                throw new JdbcException("SQL执行失败: " + e.getMessage());
            }
        } catch (Exception e) {
            // Every failure, including the JdbcExceptions thrown above, becomes a new
            // JdbcException holding only the message, so the original exception is not attached as
            // a cause.
            throw new JdbcException(e.getMessage());

        }
    }

    @MethodInterceptor
    @Override
    public List<List<Object>> executeQuery(String sql, Object[] params) throws JdbcException {
        if (connection == null) {
            throw new JdbcException("连接配置信息不能为空");
        }
        if (sql == null || sql.trim().isEmpty()) {
            throw new JdbcException("SQL 查询语句不能为空");
        }
        logger.debug("Executing query SQL: {} with params: {}", sql, params);
        List<List<Object>> result = new ArrayList<>();

        // 设置数据库上下文
        setUpSchema();

        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            // Parameters are bound 1-based in array order, so params[0] fills placeholder 1; null
            // or empty params runs the statement with nothing bound.
            if (params != null && params.length > 0) {
                for (int i = 0; i < params.length; i++) {
                    pstmt.setObject(i + 1, params[i]);
                }
            }
            try (ResultSet rs = pstmt.executeQuery()) {
                // Each row becomes a new list of getObject values in column order; a query with no
                // rows gives an empty list, never null.
                int columnCount = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    List<Object> row = new ArrayList<>();
                    for (int i = 1; i <= columnCount; i++) {
                        // TIMESTAMP 与其他类型目前均按原始对象读取
                        String columnTypeName = rs.getMetaData().getColumnTypeName(i);
                        if (columnTypeName != null && columnTypeName.equalsIgnoreCase("TIMESTAMP")) {
                            row.add(rs.getObject(i));
                        } else {
                            row.add(rs.getObject(i));
                        }
                    }
                    result.add(row);
                }
            }
        } catch (SQLException e) {
            logger.error("Failed to execute query SQL: {} with params: {}", sql, params, e);
            throw new JdbcException("查询执行失败: " + e.getMessage());
        }
        return result;
    }

    @MethodInterceptor
    @Override
    public int executeUpdate(String sql) throws JdbcException {
        if (connection == null) {
            throw new JdbcException("连接配置信息不能为空");
        }
        if (sql == null || sql.trim().isEmpty()) {
            throw new JdbcException("SQL 更新语句不能为空");
        }

        logger.debug("Executing update SQL: {}", sql);

        // 设置数据库上下文
        setUpSchema();
        // No parameters are bound, so the SQL must be complete text without placeholders.
        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            int result = pstmt.executeUpdate();
            logger.debug("Update affected {} rows", result);
            return result;
        } catch (SQLException e) {
            logger.error("Failed to execute update SQL: {}", sql, e);
            // TDengine特殊错误处理
            String message = e.getMessage();
            // Driver error text is matched by substring so that a missing database or table gets
            // its own message prefix.
            if (message.contains("Table does not exist") || message.contains("Database not exist")) {
                throw new JdbcException("数据库或表不存在: " + e.getMessage());
            }
            throw new JdbcException("更新执行失败: " + e.getMessage());
        }
    }


    @MethodInterceptor
    @Override
    public Long getTotalCount(String sql) throws JdbcException {
        if (connection == null || sql == null || sql.trim().isEmpty()) {
            throw new JdbcException("连接信息或SQL语句不能为空");
        }

        logger.debug("Executing count SQL: {}", sql);

        // 设置数据库上下文
        setUpSchema();

        try (PreparedStatement ps = connection.prepareStatement(sql);
             ResultSet rs = ps.executeQuery()) {
            // Only the first column of the first row is read; an empty result falls through to
            // return 0.
            if (rs.next()) {
                long count = rs.getLong(1);
                logger.debug("Query count result: {}", count);
                return count;
            }
        } catch (SQLException e) {
            logger.error("Failed to execute count SQL: {}", sql, e);
            throw new JdbcException("获取总数失败: " + e.getMessage());
        }
        return 0L;
    }

    @MethodInterceptor
    public int executeBatchInsert(String sql, List<Object[]> batchParams) throws JdbcException {
        if (connection == null) {
            throw new JdbcException("连接配置信息不能为空");
        }
        if (sql == null || sql.trim().isEmpty()) {
            throw new JdbcException("SQL 插入语句不能为空");
        }
        if (batchParams == null || batchParams.isEmpty()) {
            throw new JdbcException("批量参数不能为空");
        }

        logger.debug("Executing batch insert SQL: {} with {} batches",
                sql, batchParams.size());

        // 设置数据库上下文
        setUpSchema();

        try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
            for (Object[] params : batchParams) {
                for (int i = 0; i < params.length; i++) {
                    pstmt.setObject(i + 1, params[i]);
                }
                pstmt.addBatch();
            }

            int[] results = pstmt.executeBatch();
            int totalInserted = 0;
            // executeBatch can report SUCCESS_NO_INFO or EXECUTE_FAILED as negative values, so
            // only positive counts are summed; for example, [1, -2, 3] totals 4.
            for (int result : results) {
                if (result > 0) {
                    totalInserted += result;
                }
            }

            logger.debug("Batch insert affected {} rows", totalInserted);
            return totalInserted;
        } catch (SQLException e) {
            logger.error("Failed to execute batch insert SQL: {}", sql, e);
            throw new JdbcException("批量插入执行失败: " + e.getMessage());
        }
    }


    /**
     * 检查TDengine表是否存在
     *
     * @param database 数据库名
     * @param tableName 表名
     * @return 是否存在，查询失败时返回 false
     */
    @MethodInterceptor
    public boolean checkTableExists(String database, String tableName) throws JdbcException {
        // Null or empty names return false without touching the database.
        if (StringUtils.isEmpty(database) || StringUtils.isEmpty(tableName)) {
            return false;
        }
        // 名称拼接进字符串字面量，含引号或反斜杠的名称不予查询
        if (StringUtils.containsAny(database, '\'', '\\') || StringUtils.containsAny(tableName, '\'', '\\')) {
            return false;
        }
        // Example: database power and table meters give … WHERE db_name = 'power' AND table_name =
        // 'meters'.
        String sql = String.format(
                "SELECT COUNT(*) FROM information_schema.ins_tables WHERE db_name = '%s' AND table_name = '%s'",
                database, tableName);
        try {
            // Any failure from getTotalCount, including a connection error, is logged at warn and
            // reported as false, so false does not tell a missing table from a failed check.
            return getTotalCount(sql) > 0L;
        } catch (Exception e) {
            logger.warn("Failed to check table existence for {}.{}: {}", database, tableName, e.getMessage());
            return false;
        }
    }

    /**
     * 设置数据库上下文
     */
    private void setUpSchema() {
        try {
            // The schema is read from DataSourceContextHolder at call time and set on the shared
            // connection, so unqualified table names in the next statement resolve against it; if
            // setSchema throws an SQLException, the previous schema stays in place and the
            // statement still runs.
            String schema = DataSourceContextHolder.getSchema();
            connection.setSchema(schema);
        } catch (SQLException e) {
            // schema 设置失败时忽略异常
        }
    }
}
