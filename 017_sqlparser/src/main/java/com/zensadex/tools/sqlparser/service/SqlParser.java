package com.zensadex.tools.sqlparser.service;

import com.zensadex.tools.sqlparser.dialect.SqlDialect;
import com.zensadex.tools.sqlparser.exception.SqlParseException;
import com.zensadex.tools.sqlparser.model.DslParseResult;

import java.util.List;

import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.StatementVisitor;

/**
 * SQL解析器接口
 * 提供表示SQL语句的方法
 *
 */
public interface SqlParser {

    /**
     * 解析SQL语句
     * @param sql SQL语句
     * @return 解析后的语句对象
     */
    Statement parse(String sql) throws SqlParseException;

    /**
     * 重写SQL语句
     * @param sql SQL语句
     * @return 重写后的SQL语句
     */
    String rewrite(String sql) throws SqlParseException;

    /**
     * 解析SQL语句（支持方言）
     * @param sql SQL语句
     * @param dialect SQL方言
     * @return 解析后的语句对象
     */
    Statement parse(String sql, SqlDialect dialect) throws SqlParseException;

    /**
     * 重写SQL语句（支持方言）
     * @param sql SQL语句
     * @param dialect SQL方言
     * @return 重写后的SQL语句
     */
    String rewrite(String sql, SqlDialect dialect) throws SqlParseException;

    /**
     * 访问者模式遍历SQL语句
     * @param statement 解析后的语句对象
     * @param visitor 访问者
     */
    void visit(Statement statement, StatementVisitor visitor) throws SqlParseException;

    /**
     * 解析多条SQL语句
     * @param batchSql 多条SQL语句（分号分隔）
     * @return 解析后的SQL列表
     */
    List<String> parseMultipleSql(String batchSql) throws SqlParseException;

    /**
     * 格式化SQL语句
     * @param sql SQL语句
     * @return 格式化后的SQL
     */
    String format(String sql) throws SqlParseException;

    /**
     * 验证SQL语法是否正确
     * @param sql SQL语句
     * @return 是否为有效的SQL
     */
    boolean isValidSql(String sql) throws SqlParseException;

    /**
     * 解析DSL查询语句
     * 主要用于解析select部分，提取字段的别名、表达式和注释
     * 同时提取FROM中的表信息和字段的表归属
     * 不支持非select语句，不支持别名为*的select
     * @param sql DSL查询语句
     * @return 解析结果，包含字段列表和表列表
     */
    DslParseResult parseDsl(String sql) throws SqlParseException;

    /**
     * Only the SELECT pre-check throws, before any parsing. Every later failure is caught,
     * including a parsed statement that is not a Select. With ignoreErrors true it returns success
     * with empty lists and an empty message. With false it returns success false and the exception
     * message.
     */
    DslParseResult parseDsl(String sql, boolean ignoreErrors) throws SqlParseException;
}
