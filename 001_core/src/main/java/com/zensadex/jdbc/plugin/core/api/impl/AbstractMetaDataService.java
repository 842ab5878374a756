/*
 * Reads table, column, key and index metadata through JDBC and scopes each DatabaseMetaData lookup
 * to the schema that a subclass returns from getSchema. The constructor stores only the
 * connection, so a subclass must assign metaData before getTables, getTable, getPrimaryKeys or
 * getForeignKeys run. getTable builds its result from the matching table row, then adds getColumns
 * (left to subclasses) and getForeignKeys. getTableHeaders and buildColumnLength close the shared
 * connection when they finish, so they must be the last calls made through it. getColumnsBySql
 * leaves the connection open.
 */
package com.zensadex.jdbc.plugin.core.api.impl;


import com.zensadex.jdbc.plugin.common.exception.JdbcException;
import com.zensadex.jdbc.plugin.common.model.meta.ColumnMeta;
import com.zensadex.jdbc.plugin.common.model.meta.ForeignKeyMeta;
import com.zensadex.jdbc.plugin.common.model.meta.IndexInfoMeta;
import com.zensadex.jdbc.plugin.common.model.meta.TableMeta;
import com.zensadex.jdbc.plugin.common.utils.JdbcResourceUtils;
import com.zensadex.jdbc.plugin.core.api.IMetaDataService;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @description: 抽象元数据业务接口
 */
public abstract class AbstractMetaDataService implements IMetaDataService {

    /**
     * 数据库连接
     */
    protected Connection connection;

    /**
     * 数据库的元数据信息
     */
    protected DatabaseMetaData metaData;

    /**
     * 构造函数
     *
     * @param connection 数据库连接
     */
    public AbstractMetaDataService(Connection connection) {
        // Only the connection is stored here; metaData stays null until a subclass sets it.
        this.connection = connection;
    }

    /**
     * 获取 schema 名称
     *
     * @return
     */
    protected abstract String getSchema() throws JdbcException;

    @Override
    public List<TableMeta> getTables() throws JdbcException {
        try {
            List<TableMeta> tables = new ArrayList<>();
            // A null catalog and a null name pattern match every table; the type filter keeps only
            // rows whose TABLE_TYPE is TABLE or VIEW.
            try (ResultSet rs = metaData.getTables(null, this.getSchema(), null, new String[]{"TABLE", "VIEW"})) {
                while (rs.next()) {
                    TableMeta table = new TableMeta();
                    table.setTableName(rs.getString("TABLE_NAME"));
                    table.setTableType(rs.getString("TABLE_TYPE"));
                    table.setRemarks(rs.getString("REMARKS"));
                    tables.add(table);
                }
            }
            return tables;
        } catch (Exception e) {
            throw new JdbcException(e.getMessage());
        }
    }



    @Override
    public String getActualDatabase() throws JdbcException {
        // Returns an empty string unless a subclass overrides this method.
        return "";
    }
    @Override
    public List<String> getTableHeaders(String sql) throws JdbcException {
        List<String> headers = new ArrayList<>();

        // 检查SQL语句是否以分号结尾，如果是则去掉
        if (sql.endsWith(";")) {
            sql = sql.substring(0, sql.length() - 1);
        }

        // 构建只返回结构、不返回数据的SQL语句
        String wrappedSql = "SELECT * FROM (" + sql + ") AS tmp WHERE 1=0";

        // 检查SQL语句是否为空
        if (sql.trim().isEmpty()) {
            throw new JdbcException("SQL语句不能为空");
        }

        // 使用try-with-resources语句确保PreparedStatement和ResultSet被正确关闭
        try (PreparedStatement stmt = connection.prepareStatement(wrappedSql); ResultSet rs = stmt.executeQuery()) {

            // 获取ResultSet的元数据
            ResultSetMetaData metaData = rs.getMetaData();


            // 遍历列，获取列标签并添加到列表中
            for (int i = 1; i <= metaData.getColumnCount(); i++) {
                // Column indexes start at 1, and labels reflect aliases, so "SELECT a AS x" yields
                // "x"; only SQLException is wrapped below, and other exceptions pass through
                // unchanged.
                String columnLabel = metaData.getColumnLabel(i);
                headers.add(columnLabel);
            }

        } catch (SQLException e) {
            // 抛出自定义异常
            throw new JdbcException("获取表头失败: " + e.getMessage());
        } finally {
            // The shared connection is closed whether or not the query succeeded, so this instance
            // cannot run further queries on it.
            JdbcResourceUtils.closeConnection(connection);
        }

        // 返回列标签列表
        return headers;
    }

    @Override
    public TableMeta getTable(String tableName) throws JdbcException {
        try {
            TableMeta table = new TableMeta();
            // The name is taken from the argument, so a table that isn't found still yields a
            // TableMeta with that name, a null type and null remarks.
            table.setTableName(tableName);

            // tableName acts as a JDBC name pattern, so "_" and "%" match as wildcards; only the
            // first returned row fills in the type and remarks.
            try (ResultSet rs = metaData.getTables(null, this.getSchema(), tableName, new String[]{"TABLE", "VIEW"})) {
                if (rs.next()) {
                    table.setTableType(rs.getString("TABLE_TYPE"));
                    table.setRemarks(rs.getString("REMARKS"));
                }
            }

            table.setColumns(getColumns(tableName));
            table.setForeignKeys(getForeignKeys(tableName));
            return table;
        } catch (Exception e) {
            throw new JdbcException(e.getMessage());
        }
    }

    @Override
    public List<String> getPrimaryKeys(String tableName) throws JdbcException {
        try {
            List<String> primaryKeys = new ArrayList<>();
            try (ResultSet rs = this.metaData.getPrimaryKeys(null, this.getSchema(), tableName)) {
                // The loop also tolerates a null ResultSet; each row adds one column name, so a
                // composite key yields several entries.
                while (rs != null && rs.next()) {
                    String primaryKey = rs.getString("COLUMN_NAME");
                    primaryKeys.add(primaryKey);
                }
            }
            return primaryKeys;
        } catch (Exception e) {
            throw new JdbcException(e.getMessage());
        }
    }

    @Override
    public List<ForeignKeyMeta> getForeignKeys(String tableName) throws JdbcException {
        try {
            List<ForeignKeyMeta> foreignKeys = new ArrayList<>();
            // getImportedKeys lists the keys this table references; a two-column foreign key
            // yields two entries that share one FK_NAME, one for each column pair.
            try (ResultSet rs = metaData.getImportedKeys(null, this.getSchema(), tableName)) {
                while (rs.next()) {
                    ForeignKeyMeta fk = new ForeignKeyMeta();
                    fk.setFkName(rs.getString("FK_NAME"));
                    fk.setPkTableName(rs.getString("PKTABLE_NAME"));
                    fk.setPkColumnName(rs.getString("PKCOLUMN_NAME"));
                    fk.setFkTableName(rs.getString("FKTABLE_NAME"));
                    fk.setFkColumnName(rs.getString("FKCOLUMN_NAME"));
                    foreignKeys.add(fk);
                }
            }
            return foreignKeys;
        } catch (Exception e) {
            throw new JdbcException(e.getMessage());
        }
    }

    @Override
    public Map<String, IndexInfoMeta> getIndexes(String tableName) throws JdbcException {
        try {
            // This method reads DatabaseMetaData from the connection itself, so it works even when
            // the metaData field is unset.
            DatabaseMetaData databaseMetaData = this.connection.getMetaData();
            Map<String, IndexInfoMeta> indexInfos = new HashMap<>();
            // unique=false returns all indexes, not only unique ones; approximate=false asks the
            // driver for accurate values.
            try (ResultSet indexKeys = databaseMetaData.getIndexInfo(null, this.getSchema(), tableName, false, false)) {
            while (indexKeys.next()) {
                String indexName = indexKeys.getString("INDEX_NAME");
                // The map is keyed by index name, so each row of a multi-column index replaces the
                // previous one, and the entry keeps the last row returned for that index.
                indexInfos.put(indexName, new IndexInfoMeta()
                        .setIndexName(indexName)
                        .setColumnName(indexKeys.getString("COLUMN_NAME"))
                        .setNonUnique(indexKeys.getBoolean("NON_UNIQUE"))
                        .setIndexType(indexKeys.getShort("TYPE"))
                        .setOrdinalPosition(indexKeys.getShort("ORDINAL_POSITION"))
                        .setOrdering(indexKeys.getString("ASC_OR_DESC"))
                );
            }
            }
            return indexInfos;
        } catch (Exception e) {
            throw new JdbcException(e.getMessage());
        }
    }

    /**
     * Converts the current row of a getColumns result, without moving the cursor; a column counts
     * as nullable only when NULLABLE equals columnNullable, so an unknown nullability counts as
     * not nullable. COLUMN_SIZE fills both size and precision, so DECIMAL(10,2) gives 10, 10 and
     * scale 2; a null DECIMAL_DIGITS reads as 0.
     */
    protected ColumnMeta extractDefaultColumnMeta(ResultSet rs) throws JdbcException {
        try {
            ColumnMeta column = new ColumnMeta();
            column.setColumnName(rs.getString("COLUMN_NAME"));
            column.setDataType(rs.getInt("DATA_TYPE"));
            column.setTypeName(rs.getString("TYPE_NAME"));
            column.setColumnSize(rs.getInt("COLUMN_SIZE"));
            column.setNullable(rs.getInt("NULLABLE") == DatabaseMetaData.columnNullable);
            column.setRemarks(rs.getString("REMARKS"));
            column.setNumericPrecision(rs.getInt("COLUMN_SIZE"));
            column.setNumericScale(rs.getInt("DECIMAL_DIGITS"));
            return column;
        } catch (Exception e) {
            throw new JdbcException(e.getMessage());
        }
    }

    /**
     * 构建列的长度和类型
     *
     * @param allColumns 列列表
     * @param tableName 表名
     * @return void
     * @throws JdbcException
     */
    protected void buildColumnLength(List<ColumnMeta> allColumns, String tableName) throws JdbcException {
        // A null or empty list returns here, without querying and without closing the connection.
        if (allColumns == null || allColumns.isEmpty()) {
            return;
        }

        String schema = this.getSchema();
        // The schema and table name are bound as parameters; COLUMN_TYPE and COLUMN_KEY are
        // columns of MySQL's information_schema.
        String sql = "SELECT COLUMN_NAME, COLUMN_TYPE, COLUMN_KEY FROM information_schema.COLUMNS "
                + "WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?";
        // Captures the first parenthesised number and an optional second one after a comma:
        // "decimal(10,2)" gives 10 and 2, "varchar(255)" gives 255 and null, and "enum('a','b')"
        // does not match.
        String regex = "\\((\\d+)(?:,\\s*(\\d+))?\\)";
        Pattern pattern = Pattern.compile(regex);

        try (PreparedStatement ps = this.connection.prepareStatement(sql)) {
            ps.setString(1, schema);
            ps.setString(2, tableName);
            try (ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                String columnName = rs.getString("COLUMN_NAME");
                String columnType = rs.getString("COLUMN_TYPE");
                String primaryKey = rs.getString("COLUMN_KEY");
                // Matches by exact, case-sensitive name; database columns missing from the list
                // are skipped, and list entries with no row keep their current values.
                ColumnMeta columnMeta = allColumns.stream().filter(p -> p.getColumnName().equals(columnName)).findAny().orElse(null);
                if (columnMeta == null) {
                    continue;
                }
                // COLUMN_KEY is stored as-is, for example PRI, UNI, MUL or empty.
                columnMeta.setIsPrimaryKey(primaryKey);
                // 关键部分：用 Matcher 提取第一对括号内的长度和小数位
                Matcher matcher = pattern.matcher(columnType);
                // 第一个位置：整数部分长度（总长度）
                if (matcher.find()) {
                    // Size and scale change only when the type contains a match; a type such as
                    // "text" leaves both as they were.
                    String firstNum = matcher.group(1);
                    columnMeta.setColumnSize(firstNum == null ? 0 : Integer.parseInt(firstNum));
                    String secondNum = matcher.group(2);
                    // When there is no second number, the scale becomes 0, so "varchar(255)" gets
                    // scale 0.
                    columnMeta.setNumericScale(secondNum == null ? 0 : Integer.parseInt(secondNum));
                }
            }
            }
        } catch (Exception e) {
            throw new JdbcException(e.getMessage());
        } finally {
            // The connection is closed even on success; the early return for an empty list skips
            // this step.
            JdbcResourceUtils.closeConnection(this.connection);
        }
    }

    @Override
    public List<ColumnMeta> getColumnsBySql(String sql) throws JdbcException {
        List<ColumnMeta> columnsMetas = new ArrayList<>();

        // 检查SQL语句是否以分号结尾，如果是则去掉
        if (sql.endsWith(";")) {
            sql = sql.substring(0, sql.length() - 1);
        }

        // 构建只返回结构、不返回数据的SQL语句
        String wrappedSql = "SELECT * FROM (" + sql + ") AS tmp WHERE 1 = 0";

        // 检查SQL语句是否为空
        if (sql.trim().isEmpty()) {
            throw new JdbcException("SQL语句不能为空");
        }
        // 使用try-with-resources语句确保PreparedStatement和ResultSet被正确关闭
        try (PreparedStatement stmt = connection.prepareStatement(wrappedSql); ResultSet rs = stmt.executeQuery()) {

            // 获取ResultSet的元数据
            ResultSetMetaData metaData = rs.getMetaData();


            // 遍历列，根据列元数据构建字段信息并添加到列表中
            for (int i = 1; i <= metaData.getColumnCount(); i++) {
                String columnLabel = metaData.getColumnLabel(i);
                ColumnMeta columnsMeta = new ColumnMeta();
                // Drivers may return an empty table name for computed expressions.
                columnsMeta.setTableName(metaData.getTableName(i));
                columnsMeta.setColumnName(columnLabel);
                columnsMeta.setDataType(metaData.getColumnType(i));
                columnsMeta.setTypeName(metaData.getColumnTypeName(i));
                columnsMeta.setColumnSize(metaData.getPrecision(i));
                columnsMeta.setNullable(metaData.isNullable(i) == ResultSetMetaData.columnNullable);
                columnsMeta.setDefaultValue(null);
                // Key flags are fixed to "否" because result-set metadata carries no key
                // information.
                columnsMeta.setIsPrimaryKey("否");
                columnsMeta.setIsForeignKey("否");
                columnsMeta.setAutoIncrement(false);
                // Remarks take getColumnName, which can differ from the label when an alias is
                // used.
                columnsMeta.setRemarks(metaData.getColumnName(i));
                columnsMeta.setNumericPrecision(metaData.getPrecision(i));
                columnsMeta.setNumericScale(metaData.getScale(i));
                // The datetime precision field receives the column's display size.
                columnsMeta.setDatetimePrecision(metaData.getColumnDisplaySize(i));
                columnsMetas.add(columnsMeta);
            }

        } catch (SQLException e) {
            // 抛出自定义异常
            throw new JdbcException("获取表头失败: " + e.getMessage());
        }

        return columnsMetas;
    }
}
