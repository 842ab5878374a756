/*
 * Loads lists of rows into a private H2 in-memory database opened in MySQL mode, then runs SQL
 * over them and returns the results as value lists or as column-keyed maps. The constructor opens
 * one connection with autocommit off, and every other method uses that connection.
 * createTableWithData drops and recreates the table, infers column types from sample values, and
 * inserts rows through multi-row VALUES literals, PreparedStatement batches or both, depending on
 * row count. The create and the insert commit together or roll back together. close commits and
 * closes the connection.
 */
package com.zensadex.tools.calcite.engine.memorysql;

import com.zensadex.jdbc.plugin.common.utils.SqlDataHandelUtils;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.Temporal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class OptimizedMemorySqlCalculator {
    private static final Logger log = LoggerFactory.getLogger(OptimizedMemorySqlCalculator.class);

    private Connection connection;

    /**
     * Shared by every instance and keyed by BigDecimal value, so one mapping is stored per
     * distinct value. BigDecimal equality counts scale, which makes 1.0 and 1.00 separate keys.
     */
    private static final ConcurrentHashMap<BigDecimal, String> decimalTypeCache = new ConcurrentHashMap<>();

    /**
     * Rows per multi-row INSERT literal statement in insertUsingValues.
     */
    private static final int OPTIMAL_VALUES_BATCH_SIZE = 50_000; // VALUES插入优化批次大小
    /**
     * Rows queued before each executeBatch call in insertUsingPreparedStatement.
     */
    private static final int OPTIMAL_PREPARED_BATCH_SIZE = 20_000; // PreparedStatement批次大小



    /**
     * instanceId appears only in the failure message. Any error while opening the database is
     * rethrown unchecked.
     */
    public OptimizedMemorySqlCalculator(String instanceId) {
        try {
            initOptimizedConnection();
        } catch (Exception e) {
            throw new RuntimeException("初始化优化内存SQL引擎失败: " + instanceId, e);
        }
    }

    private void initOptimizedConnection() throws SQLException {
        try {
            Class.forName("org.h2.Driver");
            // Every instance opens its own in-memory database, which is dropped when its
            // connection closes.
            String dbUrl = "jdbc:h2:mem:optimized_temp_" + UUID.randomUUID() + ";" +
                    "MODE=MySQL;" +
                    "CACHE_SIZE=2097152;" +
                    "LOCK_MODE=0;" +
                    "AUTOCOMMIT=OFF;" +
                    "COMPRESS=NO;" +
                    "MAX_MEMORY_ROWS=0;" +
                    "MAX_OPERATION_MEMORY=0";

            connection = DriverManager.getConnection(dbUrl);
            // Repeats the URL settings as session SET statements. With autocommit off, writes only
            // become permanent through the explicit commits in createTableWithData,
            // createOrReplaceTable and close.
            applySessionOptimizations();
        } catch (ClassNotFoundException e) {
            throw new SQLException("H2驱动未找到", e);
        }
    }

    private void applySessionOptimizations() throws SQLException {
        try (Statement stmt = connection.createStatement()) {
            stmt.execute("SET CACHE_SIZE 2097152");
            stmt.execute("SET MAX_MEMORY_ROWS 0");
            stmt.execute("SET MAX_OPERATION_MEMORY 0");
            stmt.execute("SET LOCK_MODE 0");
            stmt.execute("SET AUTOCOMMIT FALSE");
            stmt.execute("SET WRITE_DELAY 0");
        }
    }

    /**
     * 创建表并插入数据；无数据时只创建表
     */
    public void createTableWithData(MemoryTable table, List<List<Object>> data) throws SQLException {
        // Null or empty data still yields a table, typed from the table's own first row or from
        // the declared column types, with no insert.
        if (data == null || data.isEmpty()) {
            createOrReplaceTable(table);
            return;
        }

        long startTime = System.nanoTime();


        // Create and insert share one transaction. On SQLException the work is rolled back and the
        // same exception is rethrown to the caller.
        try {
            createOptimizedTable(table, data);
            insertDataOptimized(table, data);
            connection.commit();
        } catch (SQLException e) {
            connection.rollback();
            throw e;
        }



        long endTime = System.nanoTime();
        // Converts nanoseconds to milliseconds for the rate log. For example, 200,000 rows in 400
        // ms logs 500000 rows per second.
        double duration = (endTime - startTime) / 1_000_000.0;
        log.info("优化插入完成: {}行数据, 耗时{}ms ({}行/秒)",
                data.size(), String.format("%.2f", duration),
                String.format("%.0f", data.size() / (duration / 1000)));
    }

    /**
     * Types come from sqlType here, not from getOptimizedSqlType, so the same first row can give
     * different column types than createTableWithData would.
     */
    public void createOrReplaceTable(MemoryTable table) throws SQLException {
        String fullSql = buildCreateOrReplaceSql(table);
        try (Statement stmt = connection.createStatement()) {
            stmt.execute(fullSql);
            connection.commit();
        }
    }

    /**
     * Builds a DROP and a CREATE separated by "; " and run in one execute call. Each column type
     * comes from the first row's value at that index and falls back to the declared type when the
     * first row is empty or the value is null. A non-empty first row must hold at least
     * columns.size() values.
     */
    private static String buildCreateOrReplaceSql(MemoryTable table) {
        StringBuilder sql = new StringBuilder();
        // 先删除表（如果存在）
        sql.append("DROP TABLE IF EXISTS ").append(quoteTableName(table.getName())).append("; ");
        // 然后创建表
        sql.append("CREATE TABLE ").append(quoteTableName(table.getName())).append(" (");

        List<MemoryColumn> columns = table.getColumns();
        List<Object> firstRow = table.getFirstRow();

        for (int i = 0; i < columns.size(); i++) {
            String sqlType = null;
            if (i > 0) sql.append(", ");
            if (!CollectionUtils.isEmpty(firstRow)) {
                sqlType = sqlType(firstRow.get(i));
            }
            if (sqlType == null) {
                sqlType = columns.get(i).getType();
            }
            sql.append(quoteIdentifier(columns.get(i).getName())).append(" ").append(sqlType);
        }

        sql.append(")");
        return sql.toString();
    }

    /**
     * Wraps the name in backticks and doubles any embedded backtick, so a`b becomes `a``b`.
     */
    private static String quoteIdentifier(String name) {
        return "`" + name.replace("`", "``") + "`";
    }

    /**
     * Table names are upper-cased with Locale.ROOT so locale-specific case rules cannot alter
     * them, e.g. orders becomes `ORDERS`. Column names keep their case.
     */
    private static String quoteTableName(String name) {
        return quoteIdentifier(name.toUpperCase(Locale.ROOT));
    }

    private static String sqlType(Object val) {
        if (val == null) {
            return null;
        }
        // Case order matters: Timestamp and java.sql.Date are subclasses of java.util.Date, and
        // LocalDateTime, LocalDate and Instant are Temporals, so the specific cases must come
        // before the general ones.
        return switch (val) {
            case String s -> "VARCHAR";
            case Number n -> getNumberSqlType(n);
            case Timestamp t -> "TIMESTAMP";
            case Date d -> "DATE";
            case java.util.Date d -> "TIMESTAMP";
            case LocalDateTime localDateTime -> "TIMESTAMP";
            case LocalDate localDate -> "DATE";
            case Instant i -> "TIMESTAMP";
            case Temporal t -> "TIMESTAMP";
            default -> "VARCHAR";
        };
    }

    private static String getNumberSqlType(Number n) {
        // DECIMAL(19,0) holds any Long (19 digits). Other Number types, such as BigInteger, get an
        // unsized DECIMAL.
        if (n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte) {
            return "DECIMAL(19,0)";
        } else if (n instanceof Float || n instanceof Double) {
            return "DECIMAL(30,10)";
        } else if (n instanceof BigDecimal bd) {
            return decimalTypeCache.computeIfAbsent(bd, bigDecimal ->
                    getDecimalPrecision(bd)
            );
        } else {
            return "DECIMAL";
        }
    }

    /**
     * Like buildCreateOrReplaceSql, but uses getOptimizedSqlType and appends ENGINE=MEMORY. A
     * column that is null in every row ends up VARCHAR, and a column beyond the first row's length
     * keeps its declared type.
     */
    private void createOptimizedTable(MemoryTable table, List<List<Object>> data) throws SQLException {
        StringBuilder sql = new StringBuilder();
        sql.append("DROP TABLE IF EXISTS ").append(quoteTableName(table.getName())).append("; ");

        sql.append("CREATE TABLE ").append(quoteTableName(table.getName())).append(" (");

        List<MemoryColumn> columns = table.getColumns();
        List<Object> firstRow = table.getFirstRow();

        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) sql.append(", ");
            String columnName = columns.get(i).getName();
            String sqlType;

            if (firstRow != null && !firstRow.isEmpty() && i < firstRow.size()) {
                // A null first value takes its type from the first non-null value of the column.
                Object sample = firstRow.get(i);
                // Scans later rows only while the sample is still null, so each row must have an
                // element at index i.
                for (int r = 0; sample == null && r < data.size(); r++) {
                    sample = data.get(r).get(i);
                }
                sqlType = getOptimizedSqlType(sample);
            } else {
                sqlType = columns.get(i).getType();
            }

            sql.append(quoteIdentifier(columnName)).append(" ").append(sqlType);
        }
        sql.append(") ENGINE=MEMORY");

        try (Statement stmt = connection.createStatement()) {
            stmt.execute(sql.toString());
        }
    }

    /**
     * Clamps precision to 1..1000 and scale to below precision, then floors the result at
     * DECIMAL(30,10). Trace for 123.45: precision 5, scale 2, 3 integer digits, raised to
     * DECIMAL(30,10). Trace for a 35-digit integer: precision 35, scale 0, more than 30 integer
     * digits so scale becomes min(8,5)=5, then the floor lifts it to 10, giving DECIMAL(35,10).
     */
    private static String getDecimalPrecision(BigDecimal bd) {

        int precision = Math.max(bd.precision(), 1);
        int scale = Math.max(bd.scale(), 0);


        precision = Math.min(precision, 1000);
        scale = Math.min(scale, precision - 1);


        int integerDigits = precision - scale;
        if (integerDigits > 30) {

            scale = Math.max(0, Math.min(8, precision - 30));
        }


        if (precision < 30) {
            precision = 30;
        }
        if (scale < 10) {
            scale = 10;
        }

        return String.format("DECIMAL(%d,%d)", precision, scale);
    }

    /**
     * 优化的数据插入 - 根据数据量选择策略
     */
    private void insertDataOptimized(MemoryTable table, List<List<Object>> data) throws SQLException {
        // Splits the rows with subList views of the caller's list. For example, 200,000 rows puts
        // 140,000 into three VALUES statements (50k, 50k, 40k) and 60,000 into three prepared
        // batches. One million rows split 500,000 each way.
        int dataSize = data.size();

        if (dataSize < 100_000) {
            // 小数据量：直接使用PreparedStatement
            insertUsingPreparedStatement(table, data);
        } else if (dataSize < 500_000) {
            // 中等数据量：混合策略 - 70% VALUES + 30% PreparedStatement
            int splitPoint = (int)(dataSize * 0.7);
            insertUsingValues(table, data.subList(0, splitPoint));
            insertUsingPreparedStatement(table, data.subList(splitPoint, dataSize));
        } else {
            // 大数据量：一半VALUES插入，一半PreparedStatement
            int splitPoint = dataSize / 2;
            insertUsingValues(table, data.subList(0, splitPoint));
            insertUsingPreparedStatement(table, data.subList(splitPoint, dataSize));
        }
    }

    /**
     * Buffers the whole result in memory, with each row holding the JDBC objects in select-list
     * order.
     */
    public List<List<Object>> query(String sql) throws SQLException {
        List<List<Object>> results = new ArrayList<>();
        try (Statement stmt = connection.createStatement();
             ResultSet rs = stmt.executeQuery(sql)) {

            ResultSetMetaData meta = rs.getMetaData();
            int colCount = meta.getColumnCount();

            while (rs.next()) {
                List<Object> row = new ArrayList<>(colCount);
                for (int i = 1; i <= colCount; i++) {
                    row.add(rs.getObject(i));
                }
                results.add(row);
            }
        }

        return results;
    }

    public List<LinkedHashMap<String, Object>> queryMapResult(String sql)
            throws SQLException {
        try (
                Statement stmt = connection.createStatement();
                ResultSet rs = stmt.executeQuery(sql)
        ) {
            return toMapList(rs);
        }
    }


    /**
     * Each map is presized to twice the column count with load factor 1.0, so it never resizes.
     * Filling each row is delegated to SqlDataHandelUtils. The result set is not closed here; the
     * caller owns it.
     */
    public static List<LinkedHashMap<String, Object>> toMapList(ResultSet rs) throws SQLException {
        List<LinkedHashMap<String, Object>> rows = new ArrayList<>();
        ResultSetMetaData meta = rs.getMetaData();
        int colCount = meta.getColumnCount();

        while (rs.next()) {
            LinkedHashMap<String, Object> row = new LinkedHashMap<>(colCount * 2, 1.0f);
            SqlDataHandelUtils.processColumnData(colCount, rs, meta, row);
            rows.add(row);
        }
        return rows;
    }


    private void insertUsingValues(MemoryTable table, List<List<Object>> data) throws SQLException {
        if (data.isEmpty()) return;

        String tableName = table.getName();
        List<MemoryColumn> columns = table.getColumns();

        // No column list is given, so every row's values must follow the table's column order.
        StringBuilder baseSql = new StringBuilder("INSERT INTO ").append(quoteTableName(tableName)).append(" VALUES ");

        int batchSize = OPTIMAL_VALUES_BATCH_SIZE;
        int totalRows = data.size();

        try (Statement stmt = connection.createStatement()) {
            for (int i = 0; i < totalRows; i += batchSize) {
                StringBuilder batchSql = new StringBuilder(baseSql);

                int batchEnd = Math.min(i + batchSize, totalRows);
                boolean firstRow = true;

                for (int j = i; j < batchEnd; j++) {
                    if (!firstRow) batchSql.append(",");
                    firstRow = false;
                    List<Object> row = data.get(j);
                    batchSql.append("(");
                    // Each row must hold at least columns.size() values. Strings are quoted with
                    // single quotes doubled, dates and java.time values are quoted as literal text,
                    // and everything else is written unquoted via toString.
                    for (int k = 0; k < columns.size(); k++) {
                        if (k > 0) batchSql.append(",");
                        Object value = row.get(k);
                        if (value == null) {
                            batchSql.append("NULL");
                        } else if (value instanceof String) {
                            // 单引号转义
                            String escaped = ((String) value).replace("'", "''");
                            batchSql.append("'").append(escaped).append("'");
                        } else if (value instanceof Timestamp || value instanceof Date) {
                            batchSql.append("'").append(value.toString()).append("'");
                        } else if (value instanceof java.util.Date) {
                            // java.util.Date is converted to a Timestamp so the literal uses the
                            // timestamp text form.
                            batchSql.append("'").append(new Timestamp(((java.util.Date) value).getTime())).append("'");
                        } else if (value instanceof LocalDate) {
                            // LocalDate and LocalDateTime are written as typed DATE and TIMESTAMP
                            // literals, while other Temporals are written as plain quoted text.
                            batchSql.append("DATE '").append(value).append("'");
                        } else if (value instanceof LocalDateTime) {
                            batchSql.append("TIMESTAMP '").append(value).append("'");
                        } else if (value instanceof Temporal) {
                            batchSql.append("'").append(value.toString()).append("'");
                        } else {
                            batchSql.append(value.toString());
                        }
                    }
                    batchSql.append(")");
                }
                stmt.execute(batchSql.toString());

                // Logs on batch indexes 0, 10, 20 and so on. With 140,000 rows the batches start
                // at 0, 50,000 and 100,000, so only the first logs, showing 50000/140000.
                if (i / batchSize % 10 == 0) { // 每10个批次输出一次进度
                    log.info("VALUES插入进度: {}/{}", Math.min(i + batchSize, totalRows), totalRows);
                }
            }
        }
    }


    /**
     * The parameter count bound comes from each row's own size, while the SQL has one placeholder
     * per table column.
     */
    private void insertUsingPreparedStatement(MemoryTable table, List<List<Object>> data) throws SQLException {
        if (data.isEmpty()) return;

        String insertSql = buildPreparedInsertSql(table);

        try (PreparedStatement pstmt = connection.prepareStatement(insertSql)) {
            int totalRows = data.size();
            for (int i = 0; i < totalRows; i++) {
                List<Object> row = data.get(i);

                for (int j = 0; j < row.size(); j++) {
                    pstmt.setObject(j + 1, row.get(j));
                }
                pstmt.addBatch();

                // Flushes every 20,000 rows. The 100,000-row progress check sits inside because
                // 100,000 is a multiple of 20,000.
                if ((i + 1) % OPTIMAL_PREPARED_BATCH_SIZE == 0) {
                    pstmt.executeBatch();
                    pstmt.clearBatch();

                    // 进度日志
                    if ((i + 1) % 100_000 == 0) {
                        log.info("PreparedStatement insert progress: {}/{}", i + 1, totalRows);
                    }
                }
            }
            // Sends the rows left after the last full batch. With 60,000 rows this batch is empty,
            // since the loop already flushed at 60,000.
            pstmt.executeBatch();
        }
    }

    private String buildPreparedInsertSql(MemoryTable table) {
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(quoteTableName(table.getName())).append(" (");

        List<MemoryColumn> columns = table.getColumns();
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) sql.append(", ");
            sql.append(quoteIdentifier(columns.get(i).getName()));
        }

        sql.append(") VALUES (");
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) sql.append(", ");
            sql.append("?");
        }
        sql.append(")");
        return sql.toString();
    }

    /**
     * Only the listed types get specific columns, so Short, Byte and java.time values all fall to
     * VARCHAR.
     */
    private String getOptimizedSqlType(Object val) {
        if (val == null) return "VARCHAR";
        return switch (val) {
            case String s -> "VARCHAR";
            case Integer i -> "INTEGER";
            case Long l -> "BIGINT";
            case Float f -> "REAL";
            case Double d -> "DOUBLE";
            case BigDecimal bd -> getOptimizedDecimalType(bd);
            case Timestamp timestamp -> "TIMESTAMP";
            case Date date -> "DATE";
            case java.util.Date date -> "TIMESTAMP";
            default -> "VARCHAR";
        };
    }

    /**
     * Starts from at least DECIMAL(18,3), widens to fit the integer digits plus scale up to 38,
     * and caps scale at 10. Trace for 123.45: gives DECIMAL(18,3). Trace for a 20-integer-digit
     * value with scale 1: precision 21 and scale 3, widened to 23, giving DECIMAL(23,3).
     */
    private String getOptimizedDecimalType(BigDecimal bd) {
        int precision = Math.max(bd.precision(), 18);
        int scale = Math.max(bd.scale(), 3);
        int integerDigits = bd.precision() - bd.scale();

        precision = Math.min(Math.max(precision, integerDigits + scale), 38);
        scale = Math.min(scale, Math.min(10, Math.min(precision - 1, Math.max(precision - integerDigits, 0))));

        return String.format("DECIMAL(%d,%d)", precision, scale);
    }

    public void close() {

        // Pending work is committed before the connection closes.
        if (connection != null) {
            try {
                connection.commit();
                connection.close();
            } catch (SQLException e) {
            }
        }

    }
}
