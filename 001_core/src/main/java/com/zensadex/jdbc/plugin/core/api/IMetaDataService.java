package com.zensadex.jdbc.plugin.core.api;

import com.zensadex.jdbc.plugin.common.exception.JdbcException;
import com.zensadex.jdbc.plugin.common.model.meta.ColumnMeta;
import com.zensadex.jdbc.plugin.common.model.meta.ForeignKeyMeta;
import com.zensadex.jdbc.plugin.common.model.meta.IndexInfoMeta;
import com.zensadex.jdbc.plugin.common.model.meta.TableDDLMeta;
import com.zensadex.jdbc.plugin.common.model.meta.TableDetailMeta;
import com.zensadex.jdbc.plugin.common.model.meta.TableMeta;

import java.sql.ResultSet;
import java.util.List;
import java.util.Map;

/**
 * @description: 元数据业务接口
 */
public interface IMetaDataService {

    /**
     * 获取数据库版本
     *
     * @return
     * @throws JdbcException
     */
    String getDatabaseVersion() throws JdbcException;

    /**
     * 获取信息模式下的表
     *
     * @return
     * @throws JdbcException
     */
    List<TableMeta> getTables() throws JdbcException;

    /**
     * 获取实际连接的数据库
     *
     * @return
     * @throws JdbcException
     */
    String getActualDatabase() throws JdbcException;

    /**
     * 获取表
     *
     * @param tableName
     * @return
     */
    ResultSet getTableMetaData(String tableName) throws JdbcException;

    /**
     * 获取字段
     *
     * @param tableName
     * @param columnName
     * @return
     * @throws JdbcException
     */
    ResultSet getColumnMetaData(String tableName, String columnName) throws JdbcException;

    /**
     * 获取表名
     *
     * @return
     * @throws JdbcException
     */
    public List<String> getTableNames() throws JdbcException;

    /**
     * 获取表的DDL
     *
     * @param schema
     * @param tableName
     * @return
     * @throws JdbcException
     */
    TableDDLMeta getTableDdl(String schema, String tableName) throws JdbcException;

    /**
     * 获取主键
     *
     * @param tableName
     * @return
     * @throws JdbcException
     */
    List<String> getPrimaryKeys(String tableName) throws JdbcException;

    /**
     * 获取外键
     *
     * @param tableName
     * @return
     * @throws JdbcException
     */
    List<ForeignKeyMeta> getForeignKeys(String tableName) throws JdbcException;

    /**
     * 获取索引
     *
     * @param tableName
     * @return
     * @throws JdbcException
     */
    Map<String, IndexInfoMeta> getIndexes(String tableName) throws JdbcException;


    /**
     * 获取存储过程
     *
     * @return
     * @throws JdbcException
     */
    List<String> getProcedures() throws JdbcException;

    /**
     * 获取存储过程定义
     *
     * @param procedureName
     * @return
     * @throws JdbcException
     */
    String getProcedureMetaData(String procedureName) throws JdbcException;

    /**
     * 获取视图
     *
     * @return
     * @throws JdbcException
     */
    List<String> getViews() throws JdbcException;

    /**
     * 获取视图定义
     *
     * @param viewName
     * @return
     * @throws JdbcException
     */
    String getViewMetaData(String viewName) throws JdbcException;

    /**
     * 获取表头
     *
     * @param sql
     * @return
     * @throws JdbcException
     */
    List<String> getTableHeaders(String sql) throws JdbcException;


    /**
     * 获取表
     *
     * @param tableName
     * @return
     * @throws JdbcException
     */
    TableMeta getTable(String tableName) throws JdbcException;

    /**
     * 获取表的详细信息
     *
     * @param table
     * @param tableType
     * @return
     * @throws JdbcException
     */
    <T extends TableDetailMeta> T getTableDetailInfo(String table, String tableType) throws JdbcException;


    /**
     * 获取某张表的字段
     *
     * @param tableName
     * @return
     * @throws JdbcException
     */
    List<ColumnMeta> getColumns(String tableName) throws JdbcException;

    /**
     * 获取某个schema下的字段
     *
     * @param schema
     * @return
     * @throws JdbcException
     */
    List<ColumnMeta> getColumnsBySchema(String schema) throws JdbcException;

    /**
     * 获取某个schema下的表
     *
     * @param schema
     * @return
     * @throws JdbcException
     */
    List<TableMeta> getTablesBySchema(String schema) throws JdbcException;


    /**
     * 获取sql查询内返回的字段
     *
     * @param sql
     * @return
     * @throws JdbcException
     */
    List<ColumnMeta> getColumnsBySql(String sql) throws JdbcException;
}
