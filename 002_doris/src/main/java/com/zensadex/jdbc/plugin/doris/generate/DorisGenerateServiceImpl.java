/*
 * Builds SQL text for a Doris connection: listing databases and base tables, listing the distinct
 * values of one column, and wrapping a caller's query for a row count or a one-row check.
 * Identifiers go through wrapWithIdentifier, which backtick-quotes them and doubles any inner
 * backticks. String values go through escapeLiteral before they are spliced into the SQL. Each
 * method only returns the statement as a string and never runs it.
 */
package com.zensadex.jdbc.plugin.doris.generate;

import com.zensadex.jdbc.plugin.common.enums.DbTypeEnum;
import com.zensadex.jdbc.plugin.common.exception.JdbcException;
import com.zensadex.jdbc.plugin.common.model.sql.PageParam;
import com.zensadex.jdbc.plugin.core.api.ISqlGenerateService;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Doris SQL生成服务实现类
 * 实现了ISqlGenerateService接口，提供Doris数据库特定的SQL生成功能
 * 包括增删改查、表管理、视图管理、存储过程等操作
 *
 */
public class DorisGenerateServiceImpl implements ISqlGenerateService{

    @Override
    public String getSelectSql(String tableName, List<String> columnNames) {
        return "";
    }

    @Override
    public String getInsertSql(String tableName, Map<String, Object> columnValues) {
        return "";
    }

    @Override
    public String getUpdateSql(String tableName, Map<String, Object> columnValues, Map<String, Object> conditions) {
        return "";
    }

    @Override
    public String getDeleteSql(String tableName, Map<String, Object> conditions) {
        return "";
    }

    @Override
    public String getCreateTableSql(String tableName, Map<String, String> columnDefinitions) {
        return "";
    }

    @Override
    public String getDropTableSql(String tableName) {
        return "";
    }

    @Override
    public String getCreateViewSql(String viewName, String viewDefinition) {
        return "";
    }

    @Override
    public String getDropViewSql(String viewName) {
        return "";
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
        return "";
    }

    @Override
    public String getDropIndexSql(String tableName, String indexName) {
        return "";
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
        // The Boolean is unboxed, so a null argument throws NullPointerException; true filters out
        // the four listed system databases by their Database column.
        return isFilterSysSchema ?
                "SHOW DATABASES WHERE `Database` NOT IN ('information_schema', 'performance_schema', 'mysql', 'sys');"
                :
                "SHOW DATABASES";
    }
    @Override
    public String getTableSql(String schema) {
        // Only the schema is embedded, as a quoted literal, so schema o'x becomes TABLE_SCHEMA =
        // 'o''x'; views are left out by the BASE TABLE filter.
        return String.format(
                "SELECT t1.TABLE_NAME,t1.TABLE_COMMENT FROM information_schema.TABLES AS t1 WHERE t1.TABLE_SCHEMA = '%s' AND t1.TABLE_TYPE = 'BASE TABLE';",
                escapeLiteral(schema));
    }

    @Override
    public String getDistinctColumnSql(String table, String column, PageParam pageParam) {
        StringBuilder sql = new StringBuilder("SELECT DISTINCT ")
                .append(wrapWithIdentifier(column))
                .append(" FROM ")
                .append(wrapWithIdentifier(table));

        // Without paging parameters the query has neither a keyword filter nor an ORDER BY.
        if(pageParam == null){
            return sql.toString();
        }

        // The keyword is matched as a substring: keyword ab gives LIKE CONCAT('%','ab','%'), and a
        // quote inside it is doubled by escapeLiteral.
        if(StringUtils.isNotEmpty(pageParam.getKeyword())){
            sql.append(" WHERE ")
                    .append(wrapWithIdentifier(column))
                    .append(" LIKE CONCAT('%','")
                    .append(escapeLiteral(pageParam.getKeyword()))
                    .append("','%') ");
        }
        // Sorting is added whenever pageParam is present, with or without a keyword.
        sql.append(" ORDER BY " + wrapWithIdentifier(column) + " ASC");
        return sql.toString();
    }

    @Override
    public String wrapWithCountSql(DbTypeEnum type, String sql) throws JdbcException {
        // 1. 参数校验：确保数据库类型和SQL语句及其他必要参数不为空
        if (type == null) {
            throw new JdbcException("db type 不能为空");
        }
        if (StringUtils.isBlank(sql)) {
            throw new JdbcException("sql type 不能为空");
        }
        // The type is only checked for null and does not change the output; SELECT a FROM t
        // becomes SELECT COUNT(1) AS TOTAL FROM (SELECT a FROM t) AS TEMP_TABLE.
        return "SELECT COUNT(1) AS TOTAL FROM (" + sql + ") AS TEMP_TABLE";
    }

    @Override
    public String wrapValidationQuery(DbTypeEnum type, String sql) throws JdbcException {
        // 1. 参数校验：确保数据库类型和SQL语句及其他必要参数不为空
        if (type == null) {
            throw new JdbcException("db type 不能为空");
        }
        if (StringUtils.isBlank(sql)) {
            throw new JdbcException("sql type 不能为空");
        }
        // LIMIT 1 makes the check read at most one row from the wrapped query.
        return String.format("SELECT 1 FROM (%s) AS CHECK_TABLE LIMIT 1", sql);
    }

    @Override
    public String wrapWithIdentifier(String identifier) {
        // Inner backticks are doubled, so a`b becomes `a``b`; a null identifier is concatenated as
        // the text null, giving `null`.
        return "`" + (identifier == null ? null : identifier.replace("`", "``")) + "`";
    }

    // 转义字符串字面量中的反斜杠和单引号，防止SQL注入
    private String escapeLiteral(String value) {
        // Each backslash is doubled and each single quote becomes two, so a'b becomes a''b; null
        // passes through unchanged.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }
}
