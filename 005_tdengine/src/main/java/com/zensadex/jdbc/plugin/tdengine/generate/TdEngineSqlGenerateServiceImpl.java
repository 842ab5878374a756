/*
 * Builds TDengine SQL text as plain strings for the ISqlGenerateService operations: row queries
 * and changes, table, view and index DDL, catalog queries against information_schema,
 * distinct-value paging, and count and validation wrappers. Identifiers always pass through
 * wrapWithIdentifier. Schema names and search keywords placed inside single quotes pass through
 * escapeLiteral. Row values are never embedded; they become ? placeholders that the caller binds.
 * Methods share only the constant list of system databases, so they can be called in any order.
 * Most builders return an empty string for missing required input or an unsupported operation,
 * while the two wrap methods throw JdbcException.
 */
package com.zensadex.jdbc.plugin.tdengine.generate;

import com.zensadex.jdbc.plugin.common.enums.DbTypeEnum;
import com.zensadex.jdbc.plugin.common.exception.JdbcException;
import com.zensadex.jdbc.plugin.common.model.sql.PageParam;
import com.zensadex.jdbc.plugin.core.api.ISqlGenerateService;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class TdEngineSqlGenerateServiceImpl implements ISqlGenerateService {

    /**
     * Databases that getSchemaSql leaves out when filtering is requested; each name is emitted as
     * a single-quoted literal.
     */
    private static final String[] SYSTEM_DATABASES = {"information_schema", "performance_schema"};

    @Override
    public String getSelectSql(String tableName, List<String> columnNames) {
        if (StringUtils.isEmpty(tableName)) {
            return "";
        }

        String columns = "*";
        if (columnNames != null && !columnNames.isEmpty()) {
            columns = columnNames.stream()
                    .map(this::wrapWithIdentifier)
                    .collect(Collectors.joining(", "));
        }

        return String.format("SELECT %s FROM %s", columns, wrapWithIdentifier(tableName));
    }

    @Override
    public String getInsertSql(String tableName, Map<String, Object> columnValues) {
        if (StringUtils.isEmpty(tableName) || columnValues == null || columnValues.isEmpty()) {
            return "";
        }

        String columns = columnValues.keySet().stream()
                .map(this::wrapWithIdentifier)
                .collect(Collectors.joining(", "));

        String values = columnValues.keySet().stream()
                .map(k -> "?")
                .collect(Collectors.joining(", "));

        return String.format("INSERT INTO %s (%s) VALUES (%s)",
                wrapWithIdentifier(tableName), columns, values);
    }

    @Override
    public String getUpdateSql(String tableName, Map<String, Object> columnValues, Map<String, Object> conditions) {
        if (StringUtils.isEmpty(tableName) || columnValues == null || columnValues.isEmpty()) {
            return "";
        }

        String setClause = columnValues.entrySet().stream()
                .map(entry -> String.format("%s = ?", wrapWithIdentifier(entry.getKey())))
                .collect(Collectors.joining(", "));

        StringBuilder sql = new StringBuilder(String.format("UPDATE %s SET %s",
                wrapWithIdentifier(tableName), setClause));

        if (conditions != null && !conditions.isEmpty()) {
            String whereClause = conditions.entrySet().stream()
                    .map(entry -> String.format("%s = ?", wrapWithIdentifier(entry.getKey())))
                    .collect(Collectors.joining(" AND "));
            sql.append(" WHERE ").append(whereClause);
        }

        return sql.toString();
    }

    @Override
    public String getDeleteSql(String tableName, Map<String, Object> conditions) {
        if (StringUtils.isEmpty(tableName)) {
            return "";
        }

        StringBuilder sql = new StringBuilder(String.format("DELETE FROM %s",
                wrapWithIdentifier(tableName)));

        if (conditions != null && !conditions.isEmpty()) {
            String whereClause = conditions.entrySet().stream()
                    .map(entry -> String.format("%s = ?", wrapWithIdentifier(entry.getKey())))
                    .collect(Collectors.joining(" AND "));
            sql.append(" WHERE ").append(whereClause);
        }

        return sql.toString();
    }

    @Override
    public String getCreateTableSql(String tableName, Map<String, String> columnDefinitions) {
        if (StringUtils.isEmpty(tableName) || columnDefinitions == null || columnDefinitions.isEmpty()) {
            return "";
        }

        StringBuilder columns = new StringBuilder();
        boolean hasTimestamp = false;

        for (Map.Entry<String, String> entry : columnDefinitions.entrySet()) {
            String columnName = entry.getKey();
            String columnType = entry.getValue();

            // 检查是否已经有 TIMESTAMP 字段
            if ("TIMESTAMP".equalsIgnoreCase(columnType) && !hasTimestamp) {
                hasTimestamp = true;
                // The first TIMESTAMP column is placed at the front with PRIMARY KEY, whatever the
                // map's iteration order. For example, {v: INT, ts: TIMESTAMP} gives "`ts` TIMESTAMP
                // PRIMARY KEY, `v` INT". Later TIMESTAMP columns are kept as ordinary columns.
                columns.insert(0, String.format("%s %s PRIMARY KEY, ", // 第一列作为主键
                        wrapWithIdentifier(columnName), columnType));
                // continue skips the separator appended below, because the inserted prefix already
                // ends with its own ", ".
                continue;
            } else {
                columns.append(String.format("%s %s",
                        wrapWithIdentifier(columnName),
                        columnType));
            }
            columns.append(", ");
        }

        // 如果 columnDefinitions 中没有 TIMESTAMP，则自动添加一个时间戳字段
        if (!hasTimestamp) {
            // Example with no TIMESTAMP in the map: {v: INT} on table t gives CREATE TABLE `t` (ts
            // TIMESTAMP PRIMARY KEY, `v` INT).
            columns.insert(0, "ts TIMESTAMP PRIMARY KEY, "); // 默认第一列为时间戳主键
        }

        // 移除最后的逗号和空格
        if (columns.length() > 2) {
            // The map was non-empty, so columns is never empty here. This always drops the
            // trailing ", " left after the last column.
            columns.setLength(columns.length() - 2);
        }

        return String.format("CREATE TABLE %s (%s)",
                wrapWithIdentifier(tableName),
                columns.toString());
    }

    @Override
    public String getDropTableSql(String tableName) {
        if (StringUtils.isEmpty(tableName)) {
            return "";
        }

        return String.format("DROP TABLE IF EXISTS %s", wrapWithIdentifier(tableName));
    }

    @Override
    public String getCreateViewSql(String viewName, String viewDefinition) {
        if (StringUtils.isEmpty(viewName) || StringUtils.isEmpty(viewDefinition)) {
            return "";
        }

        return String.format("CREATE VIEW %s AS %s",
                wrapWithIdentifier(viewName), viewDefinition);
    }

    @Override
    public String getDropViewSql(String viewName) {
        if (StringUtils.isEmpty(viewName)) {
            return "";
        }

        return String.format("DROP VIEW IF EXISTS %s", wrapWithIdentifier(viewName));
    }

    @Override
    public String getCreateProcedureSql(String procedureName, String procedureDefinition) {
        return "";
    }

    @Override
    public String getDropProcedureSql(String procedureName) {
        return "";
    }

    @Override
    public String getCreateIndexSql(String tableName, String indexName, List<String> columns) {
        if (StringUtils.isEmpty(tableName) || StringUtils.isEmpty(indexName)
                || columns == null || columns.isEmpty()) {
            return "";
        }

        String columnList = columns.stream()
                .map(this::wrapWithIdentifier)
                .collect(Collectors.joining(", "));

        return String.format("CREATE INDEX %s ON %s (%s)",
                wrapWithIdentifier(indexName),
                wrapWithIdentifier(tableName),
                columnList);
    }

    @Override
    public String getDropIndexSql(String tableName, String indexName) {
        if (StringUtils.isEmpty(tableName) || StringUtils.isEmpty(indexName)) {
            return "";
        }

        return String.format("DROP INDEX %s", wrapWithIdentifier(indexName));
    }

    @Override
    public String getCreateTriggerSql(String tableName, String triggerName, String triggerDefinition) {
        return "";
    }

    @Override
    public String getDropTriggerSql(String tableName, String triggerName) {
        return "";
    }


    @Override
    public String getSchemaSql(Boolean isFilterSysSchema) {
        String sql = "SELECT name as database_name FROM information_schema.ins_databases";
        if (isFilterSysSchema != null && isFilterSysSchema) {
            // 构建用于过滤系统数据库的 SQL 片段
            StringBuilder filter = new StringBuilder();
            for (String sysDb : SYSTEM_DATABASES) {
                if (filter.length() > 0) {
                    filter.append(", ");
                }
                filter.append("'").append(sysDb).append("'");
            }
            if (filter.length() > 0) {
                sql += " WHERE name NOT IN (" + filter.toString() + ")";
            }
        }
        return sql;
    }

    @Override
    public String getTableSql(String schema) {
        if (StringUtils.isEmpty(schema)) {
            return "SELECT table_name FROM information_schema.ins_tables";
        } else {
            return String.format("SELECT table_name FROM information_schema.ins_tables WHERE db_name = '%s'",
                    escapeLiteral(schema));
        }
    }


    @Override
    public String getDistinctColumnSql(String table, String column, PageParam pageParam) {
        // 使用 StringBuilder 构建 SQL 语句
        StringBuilder sql = new StringBuilder("SELECT DISTINCT ")
                .append(wrapWithIdentifier(column))
                .append(" FROM ")
                .append(wrapWithIdentifier(table));
        if (pageParam == null) {
            return sql.toString();
        }
        if(StringUtils.isNotEmpty(pageParam.getKeyword())){
            sql.append(" WHERE ")
                    .append(wrapWithIdentifier(column))
                    .append(" LIKE ")
                    .append("'%")
                    .append(escapeLiteral(pageParam.getKeyword()))
                    .append("%' ");
        }
        sql.append(" ORDER BY ")
                .append(wrapWithIdentifier(column))
                .append(" ASC");

        if (pageParam.getOffset() > 0 && pageParam.getPageSize() > 0) {
            // 页码从 1 开始，换算为跳过的行数
            int offset = (pageParam.getOffset() - 1) * pageParam.getPageSize();
            sql.append(String.format(" LIMIT %d OFFSET %d", pageParam.getPageSize(), offset));
        }
        return sql.toString();
    }


    @Override
    public String wrapWithCountSql(DbTypeEnum type, String sql) throws JdbcException {
        if (null == type) {
            throw new JdbcException("db type 不能为空");
        }
        if (StringUtils.isBlank(sql)) {
            throw new JdbcException("sql type 不能为空");
        }
        return "SELECT COUNT(1) AS TOTAL FROM (" + sql + ") AS TEMP_TABLE";
    }

    @Override
    public String wrapValidationQuery(DbTypeEnum type, String sql) throws JdbcException {
        if (null == type) {
            throw new JdbcException("db type 不能为空");
        }
        if (StringUtils.isBlank(sql)) {
            throw new JdbcException("sql type 不能为空");
        }
        return "SELECT server_version()";
    }

    @Override
    public String wrapWithIdentifier(String identifier) {
        return "`" + identifier.replace("`", "``") + "`";
    }

    /**
     * 转义字符串字面量中的反斜杠和单引号
     */
    private String escapeLiteral(String value) {
        // Backslashes are doubled before quotes are escaped, because the reverse order would also
        // double the backslash just put before each quote. Example: O'Brien becomes O\'Brien.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }
}
