package com.zensadex.jdbc.plugin.core.api;

import com.zensadex.jdbc.plugin.common.enums.DbTypeEnum;
import com.zensadex.jdbc.plugin.common.exception.JdbcException;
import com.zensadex.jdbc.plugin.common.model.sql.PageParam;

import java.util.List;
import java.util.Map;

/**
 * @description: SQL生成服务
 */
public interface ISqlGenerateService {


    /**
     * 生成 SELECT 语句
     *
     * @param table   表名
     * @param columns 查询的列
     * @return SELECT 语句
     */
    String getSelectSql(String table, List<String> columns);

    /**
     * 生成 INSERT 语句
     *
     * @param table  表名
     * @param values 插入的值
     * @return INSERT 语句
     */
    String getInsertSql(String table, Map<String, Object> values);

    /**
     * 生成 UPDATE 语句
     *
     * @param table       表名
     * @param values      更新的值
     * @param whereValues where 条件的值
     * @return UPDATE 语句
     */
    String getUpdateSql(String table, Map<String, Object> values, Map<String, Object> whereValues);

    /**
     * 生成 DELETE 语句
     *
     * @param table       表名
     * @param whereValues 删除条件的值
     * @return DELETE 语句
     */
    String getDeleteSql(String table, Map<String, Object> whereValues);

    /**
     * 生成 CREATE TABLE 语句
     *
     * @param table   表名
     * @param columns 列定义
     * @return CREATE TABLE 语句
     */
    String getCreateTableSql(String table, Map<String, String> columns);

    /**
     * 生成 DROP TABLE 语句
     *
     * @param table 表名
     * @return DROP TABLE 语句
     */
    String getDropTableSql(String table);

    /**
     * 生成 CREATE VIEW 语句
     *
     * @param view   视图名
     * @param select SELECT 语句
     * @return CREATE VIEW 语句
     */
    String getCreateViewSql(String view, String select);

    /**
     * 生成 DROP VIEW 语句
     *
     * @param view 视图名
     * @return DROP VIEW 语句
     */
    String getDropViewSql(String view);

    /**
     * 生成 CREATE PROCEDURE 语句
     *
     * @param procedure 存储过程名
     * @param body      存储过程体
     * @return CREATE PROCEDURE 语句
     */
    String getCreateProcedureSql(String procedure, String body);

    /**
     * 生成 DROP PROCEDURE 语句
     *
     * @param procedure 存储过程名
     * @return DROP PROCEDURE 语句
     */
    String getDropProcedureSql(String procedure);

    /**
     * 生成 CREATE INDEX 语句
     *
     * @param index   索引名
     * @param table   表名
     * @param columns 索引列
     * @return CREATE INDEX 语句
     */
    String getCreateIndexSql(String index, String table, List<String> columns);

    /**
     * 生成 DROP INDEX 语句
     *
     * @param index 索引名
     * @param table 表名
     * @return DROP INDEX 语句
     */
    String getDropIndexSql(String index, String table);

    /**
     * 生成 CREATE TRIGGER 语句
     *
     * @param trigger 触发器名
     * @param table   表名
     * @param body    触发器体
     * @return CREATE TRIGGER 语句
     */
    String getCreateTriggerSql(String trigger, String table, String body);

    /**
     * 生成 DROP TRIGGER 语句
     *
     * @param trigger 触发器名
     * @param table   表名
     * @return DROP TRIGGER 语句
     */
    String getDropTriggerSql(String trigger, String table);


    /**
     * 生成获取数据库元数据语句
     * 包含所有 schemas 和表信息支持
     * 通过 when schema in (a,b)  实现
     *
     * @param isAllDatabase 是否获取所有数据库和表
     * @return 生成的SQL语句
     */
    String getSchemaSql(Boolean isAllDatabase);

    /**
     * 获取用于查询表结构的SQL语句。
     *
     * @param table 表名。
     * @return 查询表结构的SQL语句。
     */
    String getTableSql(String table);

    /***
     * 获取用于查询表中某个字段数据不同的SQL语句。
     *
     * @param table 表名
     * @param column 字段名
     * @param pageParam 分页参数
     * @return 查询表中某个字段数据不同的SQL语句。
     */
    String getDistinctColumnSql(String table, String column, PageParam pageParam);

    /**
     * 使用计数子查询，包装SQL查询。
     *
     * @param dbType 数据库类型：mysql、postgresql、oracle
     * @param sql 要包装的SQL语句。
     * @return 包装后的SQL语句。
     */
    String wrapWithCountSql(DbTypeEnum dbType, String sql) throws JdbcException;

    /**
     * 包装SQL语句，添加校验查询
     *
     * @param dbType 数据库类型：mysql、postgresql、oracle
     * @param sql 要包装的SQL语句。
     * @return 包装后的SQL语句。
     */
    String wrapValidationQuery(DbTypeEnum dbType, String sql) throws JdbcException;

    /**
     * 包装标识符
     *
     * @param column name
     * @return 包装后的标识符
     */
    String wrapWithIdentifier(String column);

}
