/*
 * Reads metadata about Doris tables over a single JDBC connection: the server version, a table's
 * CREATE statement and engine, its row from information_schema.TABLES, its columns, keys and
 * indexes, the tables and columns of a schema, and the column labels a query would return. Lookups
 * either go through the DatabaseMetaData held in the metaData field, which the constructor fills,
 * or run SQL on the same connection. When no schema is given, the connection's current catalog and
 * schema stand in. JDBC failures are rethrown as JdbcException carrying the original message.
 */
package com.zensadex.jdbc.plugin.doris.meta;

import com.zensadex.jdbc.plugin.common.exception.JdbcException;
import com.zensadex.jdbc.plugin.common.model.meta.ColumnMeta;
import com.zensadex.jdbc.plugin.common.model.meta.DorisTableDetailMeta;
import com.zensadex.jdbc.plugin.common.model.meta.ForeignKeyMeta;
import com.zensadex.jdbc.plugin.common.model.meta.IndexInfoMeta;
import com.zensadex.jdbc.plugin.common.model.meta.TableDDLMeta;
import com.zensadex.jdbc.plugin.common.model.meta.TableMeta;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Doris数据库元数据服务实现类
 * 提供对Doris数据库的元数据操作功能，包括表、视图、存储过程等的元数据获取
 * 
 */
@ServiceInterceptor
public class DorisMetaDataServiceImpl extends AbstractMetaDataService{

    /**
     * The one connection that every query and metadata lookup here uses; this class never closes
     * it, while each statement and result set it opens is closed by try-with-resources.
     */
    private final Connection connection;

    /**
     * 构造函数
     * @param connection 数据库连接
     * @throws SQLException SQL异常
     */
    public DorisMetaDataServiceImpl(Connection connection) throws SQLException {
        super(connection);
        this.connection = connection;
        // The metaData field is fetched once here and shared by getTableDdl, isTableExists and the
        // column, table and key lookups; if fetching it fails, the constructor throws
        // SQLException.
        this.metaData = connection.getMetaData();
    }

    @Override
    public String getDatabaseVersion() throws JdbcException {
        try {
            // Reads a fresh DatabaseMetaData from the connection rather than the cached field, and
            // returns the version text the driver reports.
            DatabaseMetaData metaData = connection.getMetaData();
            return metaData.getDatabaseProductVersion();
        } catch (Exception e) {
            throw new JdbcException(e.getMessage());
        }
    }

    @Override
    public List<TableMeta> getTables() throws JdbcException {
        return List.of();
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
            TableDDLMeta tableDdl = new TableDDLMeta();
            tableDdl.setTableName(tableName);
            
            // A given schema is passed as both catalog and schema; otherwise the connection's
            // current catalog and schema are used for the existence check.
            String catalog = schema != null ? schema : connection.getCatalog();
            String schemaName = schema != null ? schema : getSchema();
            // Returns null when the table is not found.
            if (!isTableExists(catalog, schemaName, tableName)) {
                return null;
            }
            // Only the first matching row's REMARKS is used. Without a schema argument this lookup
            // passes a null catalog, while the existence check passes the connection's catalog.
            try (ResultSet rs = metaData.getTables(schema, schemaName, tableName, new String[]{"TABLE"})) {
                if (rs.next()) {
                    String comment = rs.getString("REMARKS");
                    tableDdl.setComment(comment);
                }
            }
            
            // Both names are backtick-quoted with inner backticks doubled, so schema db and table
            // t`x give SHOW CREATE TABLE `db`.`t``x`; without a schema the table is resolved in
            // the connection's current database.
            String prefix = schema != null ? "`" + schema.replace("`", "``") + "`." : "";
            String sql = "SHOW CREATE TABLE " + prefix + "`" + tableName.replace("`", "``") + "`";
            try (Statement stmt = connection.createStatement();
                 ResultSet rs = stmt.executeQuery(sql)) {
                if (rs.next()) {
                    // The DDL comes from the column labelled Create Table; if the statement
                    // returns no row, the result keeps only the name and comment.
                    tableDdl.setDdlStatement(rs.getString("Create Table"));
                    String ddl = tableDdl.getDdlStatement().toLowerCase();
                    if(ddl.contains("engine=")) {
                        // The DDL is lowercased first, so the engine value is lowercase too. It
                        // runs from just after "engine=" (7 characters) up to the next whitespace. For
                        // example, "engine=olap duplicate" gives "olap".
                        tableDdl.setEngine(ddl.substring(ddl.indexOf("engine=")+7).split("\\s+")[0]);
                    }
                }
            }
            return tableDdl;
        } catch (Exception e) {
            throw new JdbcException(e.getMessage());
        }
    }

    /**
     * True when at least one row matches; the table name is a JDBC name pattern, so _ and % in it
     * match as wildcards.
     */
    private boolean isTableExists(String catalog, String schema, String tableName) throws SQLException {
        try (ResultSet rs = metaData.getTables(catalog, schema, tableName, new String[]{"TABLE"})) {
            return rs.next();
        }
    }

    /**
     * Wraps the connection's current-schema lookup so callers see JdbcException; getTableDdl,
     * getPrimaryKeys, getForeignKeys and getIndexes rely on it.
     */
    protected String getSchema() throws JdbcException {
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
        // Only one trailing semicolon is stripped, and only when it is the very last character, so
        // a query ending in a semicolon and a space keeps it inside the subquery.
        if (sql.endsWith(";")) {
            sql = sql.substring(0, sql.length() - 1);
        }
        // WHERE 1 = 0 returns no rows, but the result set metadata still describes the columns:
        // select 1 as a; becomes SELECT * FROM (select 1 as a) AS tmp WHERE 1 = 0 and yields the
        // header a.
        String wrappedSql = "SELECT * FROM (" + sql + ") AS tmp WHERE 1 = 0";
        if (sql.trim().isEmpty()) {
            throw new JdbcException("SQL语句不能为空");
        }
        try (PreparedStatement stmt = connection.prepareStatement(wrappedSql);
             ResultSet rs = stmt.executeQuery()) {
            ResultSetMetaData metaData = rs.getMetaData();
            // Labels are used, so aliases take the place of column names; JDBC numbers columns
            // from 1.
            for (int i = 1; i <= metaData.getColumnCount(); i++) {
                String columnLabel = metaData.getColumnLabel(i);
                headers.add(columnLabel);
            }
            return headers;
        } catch (SQLException e) {
            // Only SQLException is converted here, with a fixed prefix on the message.
            throw new JdbcException("获取表头失败: " + e.getMessage());
        }
    }

    @Override
    public TableMeta getTable(String tableName) throws JdbcException {
        return null;
    }

    @Override
    public DorisTableDetailMeta getTableDetailInfo(String schemaName, String tableName) throws JdbcException {
        try {
            DorisTableDetailMeta info = new DorisTableDetailMeta();
            info.setTableName(tableName);
            
            // TABLE_SCHEMA is bound to the requested schema, or the connection's catalog if none.
            String sql = "SELECT * FROM information_schema.TABLES WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?";
            try (PreparedStatement stmt = connection.prepareStatement(sql)) {
                // With no schema, the connection's catalog is bound as TABLE_SCHEMA.
                stmt.setString(1, schemaName != null ? schemaName : connection.getCatalog());
                stmt.setString(2, tableName);
                try (ResultSet rs = stmt.executeQuery()) {
                    // At most one row is read; if none matches, the result carries only the
                    // requested table name and every other field stays unset.
                    if (rs.next()) {
                        info.setTableName(rs.getString("TABLE_NAME"));
                        // getLong and getInt return 0 for SQL NULL, so missing sizes and counts
                        // show as 0 rather than null.
                        info.setTableRows(rs.getLong("TABLE_ROWS"));
                        info.setDataLength(rs.getLong("DATA_LENGTH"));
                        info.setIndexLength(rs.getLong("INDEX_LENGTH"));
                        info.setTableCatalog(rs.getString("TABLE_CATALOG"));
                        info.setEngine(rs.getString("ENGINE"));
                        info.setRowFormat(rs.getString("ROW_FORMAT"));
                        // Timestamps are formatted in the JVM's default time zone; a null column
                        // stays null instead of being formatted.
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
            throw new JdbcException(e.getMessage());
        }
    }

    @Override
    public List<ColumnMeta> getColumns(String tableName) throws JdbcException {
        try {
                List<ColumnMeta> columns = new ArrayList<>();
                // A null column pattern returns every column of the table in the connection's
                // current catalog and schema.
                try (ResultSet rs = metaData.getColumns(connection.getCatalog(), connection.getSchema(), tableName, null)) {
                    while (rs.next()) {
                        ColumnMeta column = extractDefaultColumnMeta(rs);
                        column.setDefaultValue(rs.getString("COLUMN_DEF"));
                        // Only the text YES, in any case, sets the flag; other values leave
                        // whatever extractDefaultColumnMeta set.
                        if ("YES".equalsIgnoreCase(rs.getString("IS_AUTOINCREMENT"))) {
                            column.setAutoIncrement(true);
                        }
                        columns.add(column);
                    }
                }
                // Runs after the loop so it receives the complete column list for the table.
                buildColumnLength(columns, tableName);
            return columns;
        } catch (Exception e) {
            throw new JdbcException(e.getMessage());
        }
    }

    @Override
    public List<ColumnMeta> getColumnsBySchema(String schema) throws JdbcException {
        try {
                List<ColumnMeta> columns = new ArrayList<>();
                // The schema is passed as both catalog and schema, and a null table pattern covers
                // every table, so each column records its TABLE_NAME to tell the tables apart.
                try (ResultSet rs = metaData.getColumns(schema, schema, null, null)) {
                    while (rs.next()) {
                        ColumnMeta column = extractDefaultColumnMeta(rs);
                        column.setTableName(rs.getString("TABLE_NAME"));
                        column.setDefaultValue(rs.getString("COLUMN_DEF"));
                        if ("YES".equalsIgnoreCase(rs.getString("IS_AUTOINCREMENT"))) {
                            column.setAutoIncrement(true);
                        }
                        columns.add(column);
                    }
                }
            return columns;
        } catch (Exception e) {
            throw new JdbcException(e.getMessage());
        }
    }

    @Override
    public List<TableMeta> getTablesBySchema(String schema) throws JdbcException {
        try {
            List<TableMeta> tables = new ArrayList<>();
            // Both base tables and views are returned, each with the type text the driver reports.
            try (ResultSet rs = metaData.getTables(schema, schema, null, new String[]{"TABLE", "VIEW"})) {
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
    public List<String> getPrimaryKeys(String tableName) throws JdbcException {
        try {
            List<String> primaryKeys = new ArrayList<>();
            // One entry per key column, so a composite key yields several names.
            try (ResultSet rs = metaData.getPrimaryKeys(connection.getCatalog(), getSchema(), tableName)) {
                while (rs.next()) {
                    primaryKeys.add(rs.getString("COLUMN_NAME"));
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
            // Each row is one column pair of an imported key, so a multi-column foreign key
            // produces several entries that share one FK_NAME.
            try (ResultSet rs = metaData.getImportedKeys(connection.getCatalog(), getSchema(), tableName)) {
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
            DatabaseMetaData databaseMetaData = connection.getMetaData();
            // Passing false for unique asks for all indexes, not only unique ones.
            try (ResultSet indexKeys = databaseMetaData.getIndexInfo(connection.getCatalog(), getSchema(), tableName, false, false)) {
                Map<String,IndexInfoMeta> indexInfos = new HashMap<>();
                while (indexKeys.next()){
                     String indexName = indexKeys.getString("INDEX_NAME");
                    // Entries are keyed by index name, so for a multi-column index each later row
                    // replaces the earlier one: an index on (a, b) keeps column b with ordinal
                    // position 2.
                    indexInfos.put(indexName , new IndexInfoMeta().setIndexName(indexName)
                            .setColumnName(indexKeys.getString("COLUMN_NAME"))
                            .setNonUnique(indexKeys.getBoolean("NON_UNIQUE"))
                            .setIndexType(indexKeys.getShort("TYPE"))
                            .setOrdinalPosition(indexKeys.getShort("ORDINAL_POSITION"))
                            .setOrdering(indexKeys.getString("ASC_OR_DESC")));
                }
                return indexInfos;
            }
        } catch (Exception e) {
            throw new JdbcException(e.getMessage());
        }
    }
}
