/*
 * Runs one query from the client against a configured data source and returns the rows as a result
 * view. The encrypted statement is decrypted and stripped of comments and trailing semicolons. A
 * connection is then opened from the data source and database ids. The executor plugin for that
 * database type runs either the statement as it is or a paged, ordered version of it. Column names
 * are read from ColumnMetaDataContextHolder after execution, and the connection is closed in
 * finally whether the call succeeds or throws.
 */
package com.zensadex.server.va.service.sql;

import com.zensadex.jdbc.plugin.common.handler.ColumnMetaDataContextHolder;
import com.zensadex.jdbc.plugin.common.utils.JdbcResourceUtils;
import com.zensadex.jdbc.plugin.common.utils.SqlPageUtils;
import com.zensadex.jdbc.plugin.core.api.IExecutorService;
import com.zensadex.jdbc.plugin.pool.model.BaseConnectionInfo;
import com.zensadex.server.va.dto.sql.QueryOrderByDTO;
import com.zensadex.server.va.dto.sql.SqlExecuteDTO;
import com.zensadex.server.va.service.ds.DsBuildDatabaseService;
import com.zensadex.server.va.utils.JdbcPluginUtils;
import com.zensadex.server.va.utils.SqlSplitterUtils;
import com.zensadex.server.va.vo.sql.SqlExecuteResultVO;
import com.zensadex.starter.common.exception.BusinessException;
import com.zensadex.starter.common.util.AesUtils;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 在数据源上执行查询
 */
@Service
public class SqlExecuteService {

    private final DsBuildDatabaseService dsBuildDatabaseService;

    /**
     * 解密并执行一条查询（去掉注释与末尾分号），列的类型记入 ColumnMetaDataContextHolder。
     * page 为 true 时按数据源类型加排序与分页，并另查总行数；为 false 时原样执行，总行数即返回的行数
     *
     * @param current 页码，从 1 开始
     * @param size    每页条数
     * @param data    数据源、数据库与加密的 SQL
     * @param page    是否分页
     * @return 查询结果
     */
    public SqlExecuteResultVO execute(int current, int size, SqlExecuteDTO data, boolean page) throws BusinessException {
        String sql;
        try {
            // Any decryption failure, whatever its cause, becomes one generic business error,
            // raised before any connection is opened.
            sql = AesUtils.decrypt(data.getSqlStatement());
        } catch (Exception e) {
            throw new BusinessException("解密数据失败");
        }
        // Comments are removed before trailing semicolons, so a semicolon followed only by a
        // comment is still stripped. The cleaned text is later wrapped as a subquery for the row
        // count.
        sql = SqlSplitterUtils.removeTrailingSemicolons(SqlSplitterUtils.removeComments(sql));
        BaseConnectionInfo connectionInfo = dsBuildDatabaseService.buildBaseIConnection(data.getDatasourceId(), data.getDatabaseName());
        Connection connection = null;
        try {
            connection = JdbcPluginUtils.getConnection(connectionInfo);
            Optional<IExecutorService> executor = JdbcPluginUtils.getService(connectionInfo.getDbType(), IExecutorService.class,
                    connection, connectionInfo.getDatabase(), connectionInfo.getSchema());
            // A data source type with no executor is rejected here; the connection opened above is
            // still closed in finally.
            if (executor.isEmpty()) {
                throw new BusinessException("数据源类型不支持该服务");
            }
            // Each order-by entry becomes its own fragment, and the fragments are joined with
            // commas. A null or empty orderBys list gives an empty string, which is passed to
            // getPageSql as it is.
            String orderBy = Optional.ofNullable(data.getOrderBys()).orElse(List.of()).stream()
                    .map(item -> orderByClause(connectionInfo, item))
                    .collect(Collectors.joining(", "));
            String executeSql = page
                    ? SqlPageUtils.getPageSql(connectionInfo.getDbType(), sql, current, size, orderBy, connectionInfo.getVersion())
                    : sql;
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> rows = new ArrayList<>((List<LinkedHashMap<String, Object>>) executor.get().execute(executeSql));
            // Read only after execute, so the headers describe this query's columns; the map's key
            // order gives the header order.
            List<String> headers = new ArrayList<>(ColumnMetaDataContextHolder.getColumnMeta().keySet());
            SqlExecuteResultVO result = new SqlExecuteResultVO();
            // Paged: the total counts the unpaged statement wrapped as a subquery, so with 120
            // matching rows and size 20 the total is 120 while effectRows is at most 20. Unpaged:
            // the total equals the number of rows returned.
            result.setTotal(page ? executor.get().getTotalCount("SELECT COUNT(1) FROM (" + sql + ") total_count_table") : rows.size());
            result.setEffectRows((long) rows.size());
            // This is the wall-clock time when the result is built, not how long the query took.
            result.setExecuteTime(System.currentTimeMillis());
            result.setExecuteMessage("执行成功");
            result.setTableHeaders(headers);
            result.setData(rows);
            return result;
        } catch (BusinessException e) {
            // Business errors are rethrown unchanged so the generic handler below does not rewrap
            // them.
            throw e;
        } catch (Exception e) {
            // 插件服务的异常经代理与反射包装两层
            throw new BusinessException(JdbcPluginUtils.serviceCause(e).getMessage());
        } finally {
            JdbcResourceUtils.closeConnection(connection);
        }
    }

    /**
     * 排序子句：字段按数据源类型加引号，DESC 之外的排序方式都按 ASC
     */
    private String orderByClause(BaseConnectionInfo connectionInfo, QueryOrderByDTO orderBy) {
        // Only a case-insensitive "DESC" gives descending; null or any other value gives ASC. For
        // example, columns [a, b] with "desc" give each renamed column followed by DESC, joined as
        // "a DESC, b DESC" after quoting.
        String symbol = "DESC".equalsIgnoreCase(orderBy.getOrderBySymbol()) ? "DESC" : "ASC";
        return orderBy.getColumns().stream()
                .map(column -> SqlPageUtils.rename(connectionInfo.getDbType(), column) + " " + symbol)
                .collect(Collectors.joining(", "));
    }

    @Autowired
    public SqlExecuteService(final DsBuildDatabaseService dsBuildDatabaseService) {
        this.dsBuildDatabaseService = dsBuildDatabaseService;
    }
}
