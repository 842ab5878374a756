/*
 * Contract for database-specific hooks. JSqlParserImpl calls preprocessSql on the raw text before
 * parsing, and rewriteStatement on the parsed tree before rendering it back to SQL.
 */
package com.zensadex.tools.sqlparser.dialect;

import com.zensadex.tools.sqlparser.exception.SqlParseException;

import net.sf.jsqlparser.statement.Statement;

/**
 * SQL方言接口，定义不同数据库的SQL预处理方法
 */
public interface SqlDialect {

    /**
     * 获取方言名称
     * @return 方言名称
     */
    String getName();

    /**
     * 预处理SQL语句，处理特定数据库的语法差异
     * @param sql 原始SQL
     * @return 预处理后的SQL
     */
    String preprocess(String sql) throws SqlParseException;

    String rewrite(Statement statement) throws SqlParseException;

    Statement rewriteStatement(Statement statement);

    String preprocessSql(String sql);
}
