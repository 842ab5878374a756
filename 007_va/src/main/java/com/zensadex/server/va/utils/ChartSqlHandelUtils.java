/*
 * Rewrites the first "SELECT *" of a query into an explicit list of aliased columns built from
 * chart dimensions. Each column name and alias is passed through SqlPageUtils.rename for the given
 * database type. The alias syntax is chosen per database.
 */
package com.zensadex.server.va.utils;

import com.zensadex.jdbc.plugin.common.enums.DbTypeEnum;
import com.zensadex.jdbc.plugin.common.utils.SqlPageUtils;
import com.zensadex.server.va.dto.visactor.ChartColumnDTO;

import java.util.List;
import java.util.stream.Collectors;

public class ChartSqlHandelUtils {

    /**
     * 替换SQL中的SELECT *为具体字段
     *
     * @param sql        原始SQL
     * @param dimensions 列信息列表
     * @param dbType     数据库类型
     * @return 替换后的SQL
     */
    public static String replaceSelectStar(String sql, List<ChartColumnDTO> dimensions, DbTypeEnum dbType) {
        // A null or blank query, or an empty dimension list, is returned unchanged.
        if (sql == null || sql.trim().isEmpty() || dimensions == null || dimensions.isEmpty()) {
            return sql;
        }

        // 构建字段列表
        String selectFields = dimensions.stream()
                .map(dim -> {
                    String alias = SqlPageUtils.rename(dbType, dim.getAlias());
                    String columnName = SqlPageUtils.rename(dbType, dim.getColumnName());
                    // Oracle, SQLite and DM use the form "column alias" without AS, while the
                    // others use "column AS alias". For example, column amount with alias total
                    // gives "amount total" for Oracle, with each name being whatever rename
                    // returns.
                    if (DbTypeEnum.ORACLE.equals(dbType) || DbTypeEnum.SQLITE.equals(dbType) || DbTypeEnum.DM.equals(dbType)) {
                        return String.format("%s %s", columnName, alias);
                    } else {
                        return String.format("%s AS %s", columnName, alias);
                    }
                })
                .collect(Collectors.joining(", "));
        // 替换SELECT *（支持多空格和大小写）
        return sql.replaceFirst("(?i)\\bSELECT\\s+\\*", "SELECT " + selectFields);
    }
}
