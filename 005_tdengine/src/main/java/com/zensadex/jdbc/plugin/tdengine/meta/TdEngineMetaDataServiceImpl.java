/*
 * Reads TDengine table, column and DDL metadata through one JDBC Connection, mostly via
 * DatabaseMetaData and TDengine's information_schema tables. The constructor stores the connection
 * and caches its DatabaseMetaData in the inherited metaData field. getTableDdl, isTableExists,
 * getColumns and getTablesBySchema reuse that cached object, while the other methods fetch
 * metadata from the connection again. TDengine databases are handled as JDBC catalogs, so several
 * lookups pass the database name as catalog, as schema or as both. Failures are rethrown as
 * JdbcException, and several interface methods return null or empty results without querying.
 */
package com.zensadex.jdbc.plugin.tdengine.meta;

import com.zensadex.jdbc.plugin.common.exception.JdbcException;
import com.zensadex.jdbc.plugin.common.model.meta.ColumnMeta;
import com.zensadex.jdbc.plugin.common.model.meta.MySqlTableDetailMeta;
import com.zensadex.jdbc.plugin.common.model.meta.TableDDLMeta;
import com.zensadex.jdbc.plugin.common.model.meta.TableMeta;
import com.zensadex.jdbc.plugin.common.utils.SqlFormatUtils;
import com.zensadex.jdbc.plugin.core.annotation.ServiceInterceptor;
import com.zensadex.jdbc.plugin.core.api.impl.AbstractMetaDataService;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * TDengine元数据服务类，用于获取TDengine数据库的表、列等元数据信息
 */
@ServiceInterceptor
public class TdEngineMetaDataServiceImpl extends AbstractMetaDataService {


    private final Connection connection;

    /**
     * Both the connection and its metadata are captured here, so the connection has to stay open
     * while this service is used; a failing getMetaData aborts construction with SQLException.
     */
    public TdEngineMetaDataServiceImpl(Connection connection) throws SQLException {
        super(connection);
        this.connection = connection;
        this.metaData = connection.getMetaData();
    }

    @Override
    public String getDatabaseVersion() throws JdbcException {
        try {
            DatabaseMetaData metaData = connection.getMetaData();
            return metaData.getDatabaseProductVersion();
        } catch (Exception e) {
            throw new JdbcException(e.getMessage());
        }
    }

    @Override
    public List<TableMeta> getTables() throws JdbcException {
        try {
            List<TableMeta> tables = new ArrayList<>();
            DatabaseMetaData metaData = connection.getMetaData();
            try (ResultSet rs = metaData.getTables(
                    null, getSchema(), null, new String[]{"TABLE"})) {
                while (rs.next()) {
                    TableMeta table = new TableMeta();
                    table.setTableName(rs.getString("TABLE_NAME"));
                    table.setTableType(rs.getString("TABLE_TYPE"));
                    table.setRemarks(rs.getString("REMARKS"));
                    tables.add(table);
                }
            }
            return tables;
        } catch (SQLException e) {
            throw new JdbcException("获取TDengine超级表列表失败: " + e.getMessage(), e);
        }
    }

    @Override
    public ResultSet getTableMetaData(String tableName) throws JdbcException {
        return null;
    }

    @Override
    public ResultSet getColumnMetaData(String tableName, String columnName) throws JdbcException {
        return null;
    }

    @Override
    public List<String> getTableNames() throws JdbcException {
        return List.of();
    }

    @Override
    public TableDDLMeta getTableDdl(String schema, String tableName) throws JdbcException {

        try {
            // 初始化 DDL 元数据对象
            TableDDLMeta tableDdl = new TableDDLMeta();
            tableDdl.setTableName(tableName);

            // 检查表是否存在
            // TDengine 的数据库即 JDBC catalog
            boolean schemaGiven = schema != null && !schema.isEmpty();
            String lookupSchema = schemaGiven ? schema : getSchema();
            if (!isTableExists(schemaGiven ? schema : connection.getCatalog(), lookupSchema, tableName)) {
                return null;
            }
            // 获取表注释
            try (ResultSet rs = metaData.getTables(
                    schemaGiven ? schema : null, lookupSchema, tableName, new String[]{"TABLE"})) {
                if (rs.next()) {
                    tableDdl.setComment(rs.getString("REMARKS"));
                }
            }

            // 获取完整的表名
            String fullTableName = (schema != null && !schema.isEmpty())
                    ? quoteIdentifier(schema) + "." + quoteIdentifier(tableName)
                    : quoteIdentifier(tableName);

            // 获取 DDL
            String sql = "SHOW CREATE TABLE " + fullTableName;
            // Only the first row is read, from the column labelled Create Table, and the formatted
            // DDL is what gets stored and then searched for an engine. For example, schema db and
            // table t give SHOW CREATE TABLE `db`.`t`.
            try (Statement stmt = connection.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
                if (rs.next()) {
                    String originalDdl = rs.getString("Create Table");
                    tableDdl.setDdlStatement(SqlFormatUtils.formatDdl(originalDdl));

                    // 尝试提取引擎信息
                    String ddl = tableDdl.getDdlStatement().toLowerCase();
                    if (ddl.contains("engine=")) {
                        // The DDL is lowercased, so the engine is the lowercase text after
                        // "engine=" up to the next whitespace. For example, "engine=innodb default"
                        // gives innodb. Nothing is set when the DDL has no engine= part.
                        tableDdl.setEngine(ddl.substring(ddl.indexOf("engine=") + 7).split("\\s+")[0]);
                    }
                }
            }
            return tableDdl;
        } catch (Exception e) {
            throw new JdbcException(e.getMessage());
        }
    }

    /**
     * 使用反引号包裹标识符，并转义其中的反引号
     */
    private String quoteIdentifier(String identifier) {
        // Same quoting as the SQL generator: embedded backticks are doubled, so a`b becomes
        // `a``b`.
        return "`" + identifier.replace("`", "``") + "`";
    }

    /**
     * 检查指定库与模式下表是否存在
     */
    private boolean isTableExists(String catalog, String schema, String tableName) throws SQLException {
        // A table counts as present when the driver returns at least one TABLE row. Because
        // tableName is a JDBC name pattern, _ and % in it act as wildcards.
        try (ResultSet rs = metaData.getTables(
                catalog, schema, tableName, new String[]{"TABLE"})) {
            return rs.next();
        }
    }

    /**
     * 获取当前模式名
     */
    protected String getSchema() throws JdbcException {
        // Wraps Connection.getSchema so callers only see JdbcException; a null result is passed
        // on, and JDBC lookups treat a null schema as no filter.
        try {
            return connection.getSchema();
        } catch (Exception e) {
            throw new JdbcException(e.getMessage());
        }
    }

    @Override
    public List<String> getProcedures() throws JdbcException {
        return List.of();
    }

    @Override
    public String getProcedureMetaData(String procedureName) throws JdbcException {
        return "";
    }

    @Override
    public List<String> getViews() throws JdbcException {
        return List.of();
    }

    @Override
    public String getViewMetaData(String viewName) throws JdbcException {
        return "";
    }

    @Override
    public List<String> getTableHeaders(String sql) throws JdbcException {
        List<String> headers = new ArrayList<>();
        // 剪切字符串分号
        if (sql.endsWith(";")) {
            sql = sql.substring(0, sql.length() - 1);
        }
        String wrappedSql = "SELECT * FROM (" + sql + ") AS tmp WHERE 1 = 0"; // 强制不返回数据，仅元数据

        // This check runs after wrapping but before any statement is prepared, so a blank query
        // never reaches the server.
        if (sql.trim().isEmpty()) {
            throw new JdbcException("SQL语句不能为空");
        }

        try (PreparedStatement stmt = connection.prepareStatement(wrappedSql);
             ResultSet rs = stmt.executeQuery()
        ) {
            ResultSetMetaData metaData = rs.getMetaData();
            for (int i = 1; i <= metaData.getColumnCount(); i++) {
                String columnLabel = metaData.getColumnLabel(i);
                headers.add(columnLabel);
            }
            return headers;
        } catch (SQLException e) {
            throw new JdbcException("获取表头失败: " + e.getMessage());
        }
    }

    @Override
    public TableMeta getTable(String tableName) throws JdbcException {
        return null;
    }


    @Override
    public MySqlTableDetailMeta getTableDetailInfo(String schemaName, String tableName) throws JdbcException {
        try {
            MySqlTableDetailMeta info = new MySqlTableDetailMeta();
            info.setTableName(tableName);

            // 特殊处理TDengine的情况
            String url = connection.getMetaData().getURL();
            if (url != null && (url.contains("TAOS") || url.contains("taos"))) {
                try {
                    DatabaseMetaData metaData = connection.getMetaData();
                    // schemaName is passed as both catalog and schema. setTableComment runs twice
                    // and the REMARKS value replaces the fixed text, so a null REMARKS leaves the
                    // comment null.
                    try (ResultSet rs = metaData.getTables(schemaName, schemaName, tableName, new String[]{"TABLE"})) {
                        if (rs.next()) {
                            info.setEngine("TDengine");
                            info.setTableType("TABLE");
                            info.setTableComment("TDengine table");
                            info.setTableCatalog(rs.getString("TABLE_CAT"));
                            info.setTableComment(rs.getString("REMARKS"));
                            return info;
                        }
                        return null; // 表不存在
                    }
                } catch (SQLException e) {
                    throw new JdbcException("TDengine表信息查询失败: " + e.getMessage(), e);
                }
            }

            // 常规数据库处理
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT * FROM information_schema.TABLES WHERE ");
            // IS NULL is needed because = ? with a null parameter never matches in SQL. paramIndex
            // then shifts, so the table name is bound to parameter 1 or 2.
            if (schemaName == null) {
                sql.append("TABLE_SCHEMA IS NULL ");
            } else {
                sql.append("TABLE_SCHEMA = ? ");
            }
            sql.append("AND TABLE_NAME = ?");

            try (PreparedStatement stmt = connection.prepareStatement(sql.toString())) {
                int paramIndex = 1;
                if (schemaName != null) {
                    stmt.setString(paramIndex++, schemaName);
                }
                stmt.setString(paramIndex, tableName);

                try (ResultSet rs = stmt.executeQuery()) {
                    if (rs.next()) {
                        info.setTableName(rs.getString("TABLE_NAME"));
                        // Numeric columns read with getLong or getInt become 0 when the stored
                        // value is NULL, since no wasNull check follows these reads.
                        info.setTableRows(rs.getLong("TABLE_ROWS"));
                        info.setDataLength(rs.getLong("DATA_LENGTH"));
                        info.setIndexLength(rs.getLong("INDEX_LENGTH"));
                        info.setTableCatalog(rs.getString("TABLE_CATALOG"));
                        info.setEngine(rs.getString("ENGINE"));
                        info.setRowFormat(rs.getString("ROW_FORMAT"));

                        // Timestamps are formatted as yyyy-MM-dd HH:mm:ss in the JVM's default
                        // time zone, and null timestamps stay null.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Timestamp createTime = rs.getTimestamp("CREATE_TIME");
                        Timestamp checkTime = rs.getTimestamp("CHECK_TIME");
                        Timestamp updateTime = rs.getTimestamp("UPDATE_TIME");

                        info.setCreateTime(createTime != null ? dateFormat.format(createTime) : null);
                        info.setCheckTime(checkTime != null ? dateFormat.format(checkTime) : null);
                        info.setUpdateTime(updateTime != null ? dateFormat.format(updateTime) : null);

                        info.setTableComment(rs.getString("TABLE_COMMENT"));
                        info.setAvgRowLength(rs.getLong("AVG_ROW_LENGTH"));
                        info.setMaxDataLength(rs.getLong("MAX_DATA_LENGTH"));
                        info.setDataFree(rs.getLong("DATA_FREE"));
                        info.setTableType(rs.getString("TABLE_TYPE"));
                        info.setVersion(rs.getInt("VERSION"));
                        info.setTableCollation(rs.getString("TABLE_COLLATION"));
                    }
                }
            }
            return info;
        } catch (Exception e) {
            throw new JdbcException("获取表详细信息失败: " + e.getMessage(), e);
        }
    }


    @Override
    public List<ColumnMeta> getColumns(String tableName) throws JdbcException {
        try {
            List<String> primaryKeys = List.of();
            List<ColumnMeta> columns = new ArrayList<>();
            try (ResultSet rs = metaData.getColumns(
                    connection.getCatalog(), connection.getSchema(), tableName, null)) {
                while (rs.next()) {
                    ColumnMeta column = extractDefaultColumnMeta(rs);
                    column.setDefaultValue(rs.getString("COLUMN_DEF"));
                    column.setIsPrimaryKey(primaryKeys.contains(column.getColumnName()) ? "是" : "否");
                    column.setColumnSize(rs.getInt("COLUMN_SIZE"));

                    // 小数位数仅在驱动返回非空值时设置
                    int datetimePrecision = rs.getInt("DECIMAL_DIGITS");
                    // getInt yields 0 for SQL NULL, so wasNull separates a real 0 from a missing
                    // value; the DECIMAL_DIGITS value is stored as datetime precision.
                    if (!rs.wasNull()) {
                        column.setDatetimePrecision(datetimePrecision);
                    }
                    String isAutoIncrement = rs.getString("IS_AUTOINCREMENT");

                    // A null IS_AUTOINCREMENT leaves the flag unset; any other value counts as
                    // true only when it is YES in any letter case.
                    if (isAutoIncrement != null) {
                        column.setAutoIncrement("YES".equalsIgnoreCase(isAutoIncrement));
                    }
                    // 设置表名
                    column.setTableName(rs.getString("TABLE_NAME"));
                    columns.add(column);
                }
            }

            return columns;
        } catch (Exception e) {
            throw new JdbcException(e.getMessage());
        }
    }

    @Override
    public List<ColumnMeta> getColumnsBySchema(String schema) throws JdbcException {
        try {
            List<ColumnMeta> columns = new ArrayList<>();

            String sql = "SELECT table_name, db_name, table_type, col_name, col_type, col_length, col_precision, col_scale, col_nullable, col_source FROM  information_schema.ins_columns where db_name = ?";
            try (PreparedStatement stmt = connection.prepareStatement(sql)) {
                stmt.setString(1, schema);

                try (ResultSet rs = stmt.executeQuery()) {
                    while (rs.next()) {
                        ColumnMeta column = new ColumnMeta();

                        // 设置基本字段
                        column.setTableName(rs.getString("table_name"));
                        column.setColumnName(rs.getString("col_name"));
                        String colType = rs.getString("col_type");
                        column.setTypeName(colType);
                        column.setColumnSize(rs.getInt("col_length"));

                        // 设置可空性
                        column.setNullable("true".equalsIgnoreCase(rs.getString("col_nullable")));

                        // 设置主键信息（需要额外查询或默认处理）
                        column.setIsPrimaryKey("否"); // 默认不是主键

                        // 设置默认值
                        column.setDefaultValue(null);

                        // 设置自动递增信息
                        String colSource = rs.getString("col_source");
                        column.setAutoIncrement("auto_increment".equalsIgnoreCase(colSource));

                        // 设置精度信息，仅在值非空时设置
                        int precision = rs.getInt("col_precision");
                        // As in getColumns, wasNull keeps a NULL precision or scale unset instead
                        // of recording it as 0.
                        if (!rs.wasNull()) {
                            column.setNumericPrecision(precision);
                        }
                        int scale = rs.getInt("col_scale");
                        if (!rs.wasNull()) {
                            column.setNumericScale(scale);
                        }
                        column.setRemarks(null);

                        columns.add(column);
                    }
                }
            }

            return columns;
        } catch (Exception e) {
            throw new JdbcException("获取列信息失败: " + e.getMessage(), e);
        }
    }


    /**
     * 根据schema获取所有表信息
     *
     * @param schema 数据库模式名
     * @return 包含所有表信息的List<TableMeta>
     * @throws JdbcException 数据库访问异常
     */
    public List<TableMeta> getTablesBySchema(String schema) throws JdbcException {
        try {
            List<TableMeta> tables = new ArrayList<>();

            // 获取所有表
            try (ResultSet rs = metaData.getTables(
                    schema, schema, null, new String[]{"TABLE", "VIEW"})) {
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
}
