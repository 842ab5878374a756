package com.zensadex.jdbc.plugin.core.api;

import com.zensadex.jdbc.plugin.common.model.sql.JoinRelationship;
import com.zensadex.jdbc.plugin.common.model.sql.QuotedField;
import com.zensadex.jdbc.plugin.common.model.sql.TableMeta;

import java.util.Map;
import java.util.Set;

/**
 * Dialect-specific SQL pieces: full join clauses, fields and aliases, identifier quoting, default
 * schema, table clauses and join conditions. The quote characters and the default schema depend on
 * the implementation, so generated SQL is only valid for the dialect that produced it.
 */
public interface SqlDialectService {
    /**
     * 生成全连接查询 SQL
     *
     * @param existTableName  第一个表名
     * @param joinTableName   第二个表名
     * @param relationship    关联关系
     * @param existTable      存在表
     * @param joinTable       待查询表
     * @param joinTableFields 待查表字段
     * @return SQL 查询语句
     */
    String genFullJoinClause(String existTableName, String joinTableName, JoinRelationship relationship, TableMeta existTable,
                             TableMeta joinTable, Map<String, Set<QuotedField>> joinTableFields);

    /**
     * 构建全连接字段
     *
     * @param existTableName  第一个表名
     * @param joinTableName   第二个表名
     * @param joinTableFields 连接表字段信息
     * @return 字段列表
     */
    Set<String> handleFullJoinFields(String existTableName, String joinTableName, Map<String, Set<QuotedField>> joinTableFields);

    /**
     * 生成全连接别名
     *
     * @param table 表名
     * @return 别名
     */
    String genFullJoinAlias(String table);

    /**
     * 标识符加上引号（表名和列名）
     * @param str 字符串
     * @return 包含引号的字符串
     */
    String quoteIdentifier(String str);

    /**
     * 获取默认的模式名
     * @return 默认的模式名
     */
    String defaultSchema();

    /**
     * 构建表子句
     * @param table 表
     * @return 表子句
     */
    String buildTableClause(TableMeta table);

    /**
     * 构建关联条件
     *
     * @param relationship 关联关系
     * @param leftTable 左表
     * @param targetTable 右表
     * @return 关联条件
     */
    String buildJoinCondition(JoinRelationship relationship, TableMeta leftTable, TableMeta targetTable);
}
