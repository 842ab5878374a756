package com.zensadex.jdbc.plugin.common.utils;

import com.zensadex.jdbc.plugin.common.enums.DbTypeEnum;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * 按数据库类型生成分页 SQL、给标识符加引号
 */
public final class SqlPageUtils {

    /**
     * 末尾的空白和分号
     */
    private static final Pattern TRAILING = Pattern.compile("[\\s;]+$");

    /**
     * ORDER BY 关键字，用于判断语句最外层是否已有 ORDER BY
     */
    private static final Pattern TRAILING_ORDER_BY = Pattern.compile("(?i)\\border\\s+by\\b");

    private SqlPageUtils() {
    }

    /**
     * 按数据库的标识符引号包裹名称，名称中的引号字符成对转义：
     * MySQL 家族、ClickHouse、TDengine 用反引号，SQL Server 用方括号，其余用双引号
     *
     * @param dbType 数据库类型
     * @param name   表名、别名或字段名
     * @return 加引号的名称，name 为 null 时返回 null
     */
    public static String rename(DbTypeEnum dbType, String name) {
        if (name == null) {
            return null;
        }
        return switch (dbType) {
            case MYSQL, MARIADB, DORIS, SELECTDB, STARROCKS, TIDB, POLARMYSQL, POLARX, TDSQLMYSQL, TDSQLC, AMAZONMYSQL,
                 CLICKHOUSE, TDENGINE -> "`" + name.replace("`", "``") + "`";
            case SQLSERVER -> "[" + name.replace("]", "]]") + "]";
            default -> "\"" + name.replace("\"", "\"\"") + "\"";
        };
    }

    /**
     * 给查询加分页。去掉末尾的分号；pageSize 为空或不大于 0 时不分页，页码从 1 开始。
     * Oracle 12 以下用 ROWNUM 嵌套（结果多一列 ROW_ID），Oracle 12 及以上与 SQL Server 用
     * OFFSET ... FETCH NEXT（SQL Server 无排序时按 (SELECT NULL) 排序），DB2 用 OFFSET ... FETCH FIRST，
     * 其余用 LIMIT ... OFFSET
     *
     * @param dbType    数据库类型
     * @param sql       查询语句
     * @param pageNo    页码
     * @param pageSize  每页条数
     * @param orderBy   排序子句（不含 ORDER BY），可为空
     * @param dbVersion 数据库版本，Oracle 据此选择分页方式
     * @return 分页 SQL
     */
    public static String getPageSql(DbTypeEnum dbType, String sql, Integer pageNo, Integer pageSize, String orderBy,
                                    String dbVersion) {
        if (StringUtils.isBlank(sql) || pageSize == null || pageSize <= 0) {
            return sql;
        }
        String baseSql = TRAILING.matcher(sql).replaceAll("");
        String orderedSql = StringUtils.isBlank(orderBy) ? baseSql : baseSql + " ORDER BY " + orderBy;
        long offset = (long) (pageNo == null || pageNo < 1 ? 0 : pageNo - 1) * pageSize;
        return switch (dbType) {
            case ORACLE -> isBefore12(dbVersion)
                    ? "SELECT * FROM (SELECT TMP_PAGE.*, ROWNUM ROW_ID FROM (" + orderedSql + ") TMP_PAGE WHERE ROWNUM <= "
                    + (offset + pageSize) + ") WHERE ROW_ID > " + offset
                    : orderedSql + " OFFSET " + offset + " ROWS FETCH NEXT " + pageSize + " ROWS ONLY";
            case SQLSERVER -> (hasTrailingOrderBy(orderedSql) ? orderedSql : orderedSql + " ORDER BY (SELECT NULL)")
                    + " OFFSET " + offset + " ROWS FETCH NEXT " + pageSize + " ROWS ONLY";
            case IBMDB2 -> orderedSql + " OFFSET " + offset + " ROWS FETCH FIRST " + pageSize + " ROWS ONLY";
            default -> orderedSql + " LIMIT " + pageSize + " OFFSET " + offset;
        };
    }

    private static boolean hasTrailingOrderBy(String sql) {
        Matcher matcher = TRAILING_ORDER_BY.matcher(sql);
        while (matcher.find()) {
            int depth = 0;
            boolean outer = true;
            for (int i = matcher.end(); i < sql.length() && outer; i++) {
                char c = sql.charAt(i);
                if (c == '(') {
                    depth++;
                } else if (c == ')' && --depth < 0) {
                    outer = false;
                }
            }
            if (outer) {
                return true;
            }
        }
        return false;
    }

    private static boolean isBefore12(String dbVersion) {
        String version = VersionFormatUtils.formatOracleVersion(dbVersion);
        return version != null && Integer.parseInt(version.split("\\.")[0]) < 12;
    }
}
