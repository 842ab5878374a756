/*
 * Integration tests that build QueryTemplateDTO objects and turn them into SQL with
 * CalciteSqlGenerator. The SQL either runs on a local MariaDB and PostgreSQL server, where the
 * returned rows are counted or compared, or, for dialects with no server, the SQL text itself is
 * compared. createTables recreates the zx_test_012 namespace and loads five sales rows before any
 * test, and dropTables removes it afterwards. clearColumnMeta resets the per-thread column
 * metadata that the time-filter test sets. The row values, such as amounts 100.50, 50.25, 80.00,
 * 20.00 and 30.00, drive every expected count below.
 */
package com.zensadex.tools.calcite.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.zensadex.tools.calcite.dto.QueryTemplateDTO;
import com.zensadex.tools.calcite.dto.query.ComprehensiveQueryDetailDTO;
import com.zensadex.tools.calcite.dto.query.FilterDTO;
import com.zensadex.tools.calcite.dto.query.GroupDTO;
import com.zensadex.tools.calcite.dto.query.GroupingDTO;
import com.zensadex.tools.calcite.dto.query.MeasureDTO;
import com.zensadex.tools.calcite.dto.query.OrderByDTO;
import com.zensadex.tools.calcite.dto.query.QueryColumnDTO;
import com.zensadex.tools.calcite.enums.ColumnTimeTypeEnum;
import com.zensadex.tools.calcite.exception.CalciteException;
import com.zensadex.tools.calcite.handel.ColumnInfoContextHolder;
import com.zensadex.tools.calcite.model.ColumnMetaData;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.EnumSource;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * Templates are built the way ChartGenSqlService builds them (filter columns join the select list, groups,
 * measures, order and filters refer to aliases) and the SQL runs on the local MariaDB (MYSQL dialect) and
 * PostgreSQL (POSTGRESQL dialect) against a table in the test's own database/schema zx_test_012.
 */
class CalciteSqlGeneratorTest {

    /**
     * A server, the type names its JDBC metadata reports for the test table's columns, and the DDL types.
     */
    enum Server {
        /**
         * MYSQL runs on MariaDB; the database name is appended to the URL as its path.
         */
        MYSQL("jdbc:mariadb://127.0.0.1:3306/", "zx_test_012", "DATETIME", "DECIMAL", "INT", "YEAR",
                "CREATE DATABASE zx_test_012 CHARACTER SET utf8mb4", "DROP DATABASE IF EXISTS zx_test_012"),
        /**
         * PostgreSQL connects to a fixed existing database; the second value is a query parameter
         * that makes zx_test_012 the current schema, and dropping the schema cascades to its
         * table.
         */
        POSTGRESQL("jdbc:postgresql://127.0.0.1:5432/zensadex", "?currentSchema=zx_test_012", "TIMESTAMP", "NUMERIC",
                "INT4", "INT4", "CREATE SCHEMA zx_test_012", "DROP SCHEMA IF EXISTS zx_test_012 CASCADE");

        final String url, database, timestamp, decimal, integer, year, create, drop;

        Server(String url, String database, String timestamp, String decimal, String integer, String year,
               String create, String drop) {
            this.url = url;
            this.database = database;
            this.timestamp = timestamp;
            this.decimal = decimal;
            this.integer = integer;
            this.year = year;
            this.create = create;
            this.drop = drop;
        }

        /**
         * inDatabase=false connects without the test namespace, which createTables needs before
         * the namespace exists and dropTables uses to remove it.
         */
        Connection connect(boolean inDatabase) throws SQLException {
            return DriverManager.getConnection(inDatabase ? url + database : url, "zensadex", "zensadex");
        }

        /**
         * Every alias maps to one zx_sales column; the type strings differ per server only for the
         * timestamp, decimal, integer and year columns.
         */
        List<QueryColumnDTO> columns() {
            return List.of(new QueryColumnDTO("region", "VARCHAR", "地区"), new QueryColumnDTO("city", "VARCHAR", "城市"),
                    new QueryColumnDTO("amount", decimal, "金额"), new QueryColumnDTO("qty", integer, "数量"),
                    new QueryColumnDTO("sold_at", timestamp, "时间"), new QueryColumnDTO("sold_on", "DATE", "日期"),
                    new QueryColumnDTO("sold_time", "TIME", "时刻"), new QueryColumnDTO("sold_year", year, "年份"));
        }
    }

    @BeforeAll
    static void createTables() throws SQLException {
        // Each server first drops any namespace left over from an earlier run and then creates it
        // fresh, so the table always holds exactly the five rows below.
        for (Server server : Server.values()) {
            try (Connection connection = server.connect(false); Statement statement = connection.createStatement()) {
                statement.execute(server.drop);
                statement.execute(server.create);
            }
            try (Connection connection = server.connect(true); Statement statement = connection.createStatement()) {
                // MariaDB gets a real YEAR column; PostgreSQL has no YEAR type, so the year is
                // stored as an INT there.
                statement.execute("CREATE TABLE zx_sales (region VARCHAR(20), city VARCHAR(20), amount DECIMAL(10,2),"
                        + " qty INT, sold_at " + server.timestamp + ", sold_on DATE, sold_time TIME, sold_year "
                        + (server == Server.MYSQL ? "YEAR" : "INT") + ")");
                // Totals used below: the amounts sum to 280.75; 华东 has two rows, 华南 one and 华北
                // two; the cities ending in 州 are 杭州 and 广州.
                statement.execute("INSERT INTO zx_sales VALUES"
                        + " ('华东', '上海', 100.50, 1, '2024-01-05 10:00:00', '2024-01-05', '10:00:00', 2024),"
                        + " ('华东', '杭州', 50.25, 2, '2024-02-10 12:30:00', '2024-02-10', '12:30:00', 2024),"
                        + " ('华南', '广州', 80.00, 3, '2023-12-31 23:00:00', '2023-12-31', '23:00:00', 2023),"
                        + " ('华北', '北京', 20.00, 4, '2024-03-01 08:00:00', '2024-03-01', '08:00:00', 2024),"
                        + " ('华北', '天津', 30.00, 5, '2024-03-02 09:00:00', '2024-03-02', '09:00:00', 2024)");
            }
        }
    }

    @AfterAll
    static void dropTables() throws SQLException {
        // Removes the namespace on both servers; on PostgreSQL, CASCADE also drops zx_sales.
        for (Server server : Server.values()) {
            try (Connection connection = server.connect(false); Statement statement = connection.createStatement()) {
                statement.execute(server.drop);
            }
        }
    }

    @AfterEach
    void clearColumnMeta() {
        // The holder is a ThreadLocal, so without this the metadata set by one test would stay
        // visible to later tests on the same thread.
        ColumnInfoContextHolder.setColumnMeta(null);
    }

    /**
     * A template over zx_sales selecting the given aliases, with the filters' columns added to the select list.
     */
    private static QueryTemplateDTO template(String dialect, List<QueryColumnDTO> all, List<String> aliases,
                                             List<FilterDTO> filters, Consumer<ComprehensiveQueryDetailDTO> more) {
        QueryTemplateDTO template = new QueryTemplateDTO();
        template.setSqlDialect(dialect);
        ComprehensiveQueryDetailDTO query = new ComprehensiveQueryDetailDTO();
        query.setTable("zx_sales");
        // The chosen aliases come first, in the given order, followed by one column per filter, so
        // a filter on an already selected alias selects that column twice.
        List<QueryColumnDTO> columns = new ArrayList<>();
        aliases.forEach(alias -> columns.add(column(all, alias)));
        filters.forEach(filter -> columns.add(column(all, filter.getColumn())));
        query.setColumns(columns);
        query.setFilters(filters);
        // Runs last, so a test can override anything set above, such as blanking the table.
        more.accept(query);
        template.setComprehensiveQuery(query);
        return template;
    }

    private static QueryColumnDTO column(List<QueryColumnDTO> all, String alias) {
        // Returns the first column with this alias; orElseThrow fails the test with
        // NoSuchElementException if none exists.
        return all.stream().filter(column -> column.getAlias().equals(alias)).findFirst().orElseThrow();
    }

    private static FilterDTO filter(String column, String filterType, String normalType, String regexType,
                                    String dataType, List<Object> values, String matchValue) {
        // The regex field is always null here; matchValue carries the text for regex filters.
        return new FilterDTO(column, filterType, normalType, regexType, dataType, null, values, matchValue);
    }

    private static List<List<String>> run(Server server, String sql) throws SQLException {
        List<List<String>> rows = new ArrayList<>();
        try (Connection connection = server.connect(true); Statement statement = connection.createStatement();
             ResultSet resultSet = statement.executeQuery(sql)) {
            // JDBC columns are 1-based, so the loop runs from 1 to count; every value is read as a
            // string so that both servers compare the same way.
            int count = resultSet.getMetaData().getColumnCount();
            while (resultSet.next()) {
                List<String> row = new ArrayList<>();
                for (int i = 1; i <= count; i++) {
                    row.add(resultSet.getString(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    private static String millis(String dateTime) {
        // Epoch milliseconds of a local date-time in the JVM's default zone, returned as a string,
        // so the filter values depend on that zone.
        return String.valueOf(LocalDateTime.parse(dateTime).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
    }

    @ParameterizedTest
    @EnumSource(Server.class)
    void groupedAggregateWithFilterAndOrder(Server server) throws SQLException {
        // Keeps 华东 and 华北: 上海 100.50 qty 1, 杭州 50.25 qty 2, 北京 20.00 qty 4 and 天津 30.00 qty 5.
        List<FilterDTO> filters = List.of(filter("地区", "normal", "contain", null, "1", List.of("华东", "华北"), null));
        // server.name() matches a DbDialectEnum value, so each server gets its own dialect.
        String sql = new CalciteSqlGenerator().generateSql(template(server.name(), server.columns(),
                List.of("地区", "金额", "数量", "城市"), filters, query -> {
                    GroupingDTO grouping = new GroupingDTO();
                    grouping.setGroups(new ArrayList<>(List.of(new GroupDTO("region", 0, "地区"))));
                    // The 数量 alias is aggregated three times under different aliases, and 地区 is
                    // both a group and a distinct-count measure.
                    grouping.setMeasures(List.of(new MeasureDTO("金额", "金额", "sum"),
                            new MeasureDTO("数量", "数量", "max"), new MeasureDTO("数量", "最少", "min"),
                            new MeasureDTO("数量", "平均", "avg"), new MeasureDTO("城市", "城市", "count"),
                            new MeasureDTO("地区", "地区数", "distinct-count")));
                    query.setGrouping(grouping);
                    // Sorting by summed 金额 in descending order puts 华东 (150.75) before 华北 (50.00);
                    // limit 10 keeps both groups.
                    query.setOrderBy(List.of(new OrderByDTO("金额", 1, "desc")));
                    query.setLimit(10);
                    query.setOffset(0);
                }));

        // Numbers compared by value: the servers print averages with different scales.
        assertThat(run(server, sql)).extracting(row -> row.getFirst() + row.stream().skip(1)
                        .map(value -> " " + new BigDecimal(value).stripTrailingZeros().toPlainString())
                        .collect(Collectors.joining()))
                .containsExactly("华东 150.75 2 1 1.5 2 1", "华北 50 5 4 4.5 2 1");
    }

    @ParameterizedTest
    @EnumSource(Server.class)
    void measuresWithoutGroupsAggregateTheWholeTable(Server server) throws SQLException {
        String sql = new CalciteSqlGenerator().generateSql(template(server.name(), server.columns(),
                List.of("金额"), List.of(), query -> {
                    GroupingDTO grouping = new GroupingDTO();
                    grouping.setMeasures(List.of(new MeasureDTO("金额", "金额", "sum")));
                    query.setGrouping(grouping);
                }));

        // All five amounts, 100.50 + 50.25 + 80.00 + 20.00 + 30.00, give one row with 280.75.
        assertThat(run(server, sql)).containsExactly(List.of("280.75"));
    }

    static Stream<Arguments> timeFilters() {
        // The timestamps 2024-01-05 10:00 and 2024-02-10 12:30 fall in the range, and the times
        // 09:00, 10:00 and 12:30 lie within 09:00 to 13:00 whatever the date part, so both range
        // bounds are inclusive. The dates 2024-01-05 and 2023-12-31 match one row each, and only
        // 广州 has year 2023.
        return Stream.of(
                Arguments.of(ColumnTimeTypeEnum.TIMESTAMP, "时间", "range", List.of("2024-01-01T00:00", "2024-02-10T12:30"), 2),
                Arguments.of(ColumnTimeTypeEnum.DATE, "日期", "multi", List.of("2024-01-05T00:00", "2023-12-31T00:00"), 2),
                Arguments.of(ColumnTimeTypeEnum.TIME, "时刻", "range", List.of("2000-01-01T09:00", "2000-01-01T13:00"), 3),
                Arguments.of(ColumnTimeTypeEnum.YEAR, "年份", "single", List.of("2023-06-01T00:00"), 1));
    }

    @ParameterizedTest
    @MethodSource("timeFilters")
    void timeFilterFollowsTheColumnTimeType(ColumnTimeTypeEnum timeType, String alias, String filterType,
                                            List<String> values, int expected) throws SQLException {
        ColumnMetaData meta = new ColumnMetaData();
        meta.setTimeType(timeType);
        // Registers the time kind under the filter's alias on this thread; clearColumnMeta removes
        // it afterwards.
        ColumnInfoContextHolder.setColumnMeta(Map.of(alias, meta));
        // Values go in as epoch-millis strings, and dataType "2" below marks a time filter.
        List<Object> millis = values.stream().<Object>map(CalciteSqlGeneratorTest::millis).toList();
        // Both servers run within one invocation and share the metadata set above.
        for (Server server : Server.values()) {
            String sql = new CalciteSqlGenerator().generateSql(template(server.name(), server.columns(),
                    List.of("城市"), List.of(filter(alias, filterType, null, null, "2", millis, null)), query -> { }));
            // as(...) puts the server and the generated SQL into any failure message.
            assertThat(run(server, sql)).as(server + ": " + sql).hasSize(expected);
        }
    }

    static Stream<Arguments> filters() {
        // Out of five rows: excluding 华东 leaves 3, and the null normal type is expected to return
        // all 5. 州 appears in 杭州 and 广州, only 上海 starts with 上, and only 北京 ends with 京 or equals
        // 北京; each negation keeps the remaining rows. The numeric values 20 and "30" mix an
        // Integer and a String and match 20.00 and 30.00. The range 30 to 80.5 keeps 30.00, 50.25
        // and 80.00.
        return Stream.of(
                Arguments.of(filter("地区", "normal", "exclude", null, "1", List.of("华东"), null), 3),
                Arguments.of(filter("地区", "normal", "null", null, "1", List.of("华东"), null), 5),
                Arguments.of(filter("城市", "regex", null, "contains", "1", List.of(), "州"), 2),
                Arguments.of(filter("城市", "regex", null, "startsWith", "1", List.of(), "上"), 1),
                Arguments.of(filter("城市", "regex", null, "endsWith", "1", List.of(), "京"), 1),
                Arguments.of(filter("城市", "regex", null, "equals", "1", List.of(), "北京"), 1),
                Arguments.of(filter("城市", "regex", null, "notEquals", "1", List.of(), "北京"), 4),
                Arguments.of(filter("城市", "regex", null, "notContains", "1", List.of(), "州"), 3),
                Arguments.of(filter("城市", "regex", null, "notStartsWith", "1", List.of(), "上"), 4),
                Arguments.of(filter("城市", "regex", null, "notEndsWith", "1", List.of(), "京"), 4),
                Arguments.of(filter("金额", "multi", null, null, "3", List.of(20, "30"), null), 2),
                Arguments.of(filter("金额", "range", null, null, "3", List.of(30, 80.5), null), 3));
    }

    @ParameterizedTest
    @MethodSource("filters")
    void eachFilterTypeFamily(FilterDTO filter, int expected) throws SQLException {
        // template also adds each filter's alias to the select list, next to 城市.
        for (Server server : Server.values()) {
            String sql = new CalciteSqlGenerator().generateSql(template(server.name(), server.columns(),
                    List.of("城市"), List.of(filter), query -> { }));
            assertThat(run(server, sql)).as(server + ": " + sql).hasSize(expected);
        }
    }

    @ParameterizedTest
    @EnumSource(Server.class)
    void pagingSkipsOffsetAndTakesLimit(Server server) throws SQLException {
        String sql = new CalciteSqlGenerator().generateSql(template(server.name(), server.columns(),
                List.of("城市", "金额"), List.of(), query -> {
                    // Ascending 金额 gives 北京 20.00, 天津 30.00, 杭州 50.25, 广州 80.00, 上海 100.50; offset
                    // 1 skips 北京 and limit 2 stops after 杭州.
                    query.setOrderBy(List.of(new OrderByDTO("金额", 0, "asc")));
                    query.setLimit(2);
                    query.setOffset(1);
                }));

        // The expected decimals keep their column scale of 2, for example 30.00.
        assertThat(run(server, sql)).containsExactly(List.of("天津", "30.00"), List.of("杭州", "50.25"));
    }

    /**
     * Dialects with no server here: the SQL text of one paged, filtered, ordered query each.
     */
    @Test
    void dialectsWithoutServerWriteTheirOwnSyntax() {
        // The filter on 金额 adds amount a second time, and every expected text writes it under the
        // alias 金额_1.
        List<QueryColumnDTO> all = List.of(new QueryColumnDTO("city", "VARCHAR", "城市"),
                new QueryColumnDTO("amount", "DECIMAL(10,2)", "金额"));
        // Shared Oracle-family body holding the inner select, the filter and the ordering, used
        // both with and without the ROWNUM wrapper.
        String oracle = "FROM (SELECT \"city\" \"城市\", \"amount\" \"金额\", \"amount\" \"金额_1\"\nFROM \"zx_sales\") \"t\"\n"
                + "WHERE \"金额\" = 2.00E1\nORDER BY \"金额\"";
        // With offset 0 and limit 5, the 11.2.0.4.0 text bounds ROWNUM <= 5 inside and PAGE_RN > 0
        // outside, and its outer select lists the three aliases so that PAGE_RN is left out.
        Map<String, String> expected = Map.of(
                "SQLSERVER", "SELECT TOP (5) *\nFROM (SELECT [city] AS [城市], [amount] AS [金额], [amount] AS [金额_1]\n"
                        + "FROM [zx_sales]) AS [t]\nWHERE [金额] = 2.00E1\nORDER BY CASE WHEN [金额] IS NULL THEN 1 ELSE 0 END, [金额]",
                "IBMDB2", "SELECT *\nFROM (SELECT \"zx_sales\".\"city\" AS \"城市\", \"zx_sales\".\"amount\" AS \"金额\", "
                        + "\"zx_sales\".\"amount\" AS \"金额_1\"\nFROM \"zx_sales\" AS \"zx_sales\") AS \"t\"\n"
                        + "WHERE \"t\".\"金额\" = 2.00E1\nORDER BY \"t\".\"金额\"\nFETCH NEXT 5 ROWS ONLY",
                "CLICKHOUSE", "SELECT *\nFROM (SELECT `city` AS `城市`, `amount` AS `金额`, `amount` AS `金额_1`\nFROM `zx_sales`) AS `t`\n"
                        + "WHERE `金额` = 2.00E1\nORDER BY `金额` NULLS LAST\nLIMIT 5",
                "ORACLE", "SELECT *\n" + oracle + "\nFETCH NEXT 5 ROWS ONLY",
                "ORACLE 11.2.0.4.0", "SELECT \"城市\", \"金额\", \"金额_1\"\nFROM (SELECT \"PAGE_T\".*, ROWNUM \"PAGE_RN\"\n"
                        + "FROM (SELECT *\n" + oracle + ") \"PAGE_T\"\nWHERE ROWNUM <= 5)\nWHERE \"PAGE_RN\" > 0",
                "DM 8.1", "SELECT *\n" + oracle + "\nFETCH NEXT 5 ROWS ONLY");
        // Map.of gives no iteration order, which does not matter because each entry is checked on
        // its own.
        expected.forEach((dialectAndVersion, sql) -> {
            // A key is a dialect name optionally followed by a version: "ORACLE 11.2.0.4.0" splits
            // into ORACLE and 11.2.0.4.0.
            String[] parts = dialectAndVersion.split(" ");
            QueryTemplateDTO template = template(parts[0], all, List.of("城市", "金额"),
                    List.of(filter("金额", "single", null, null, "3", List.of(20), null)), query -> {
                        query.setOrderBy(List.of(new OrderByDTO("金额", 0, "asc")));
                        query.setLimit(5);
                        query.setOffset(0);
                    });
            // Keys without a version leave databaseVersion null.
            template.setDatabaseVersion(parts.length > 1 ? parts[1] : null);
            // as(...) labels a mismatch with its key.
            assertThat(new CalciteSqlGenerator().generateSql(template)).as(dialectAndVersion).isEqualTo(sql);
        });
    }

    @Test
    void rejectsIncompleteTemplates() {
        CalciteSqlGenerator generator = new CalciteSqlGenerator();
        List<QueryColumnDTO> all = Server.MYSQL.columns();
        // Each call lacks exactly one input: the template, the dialect, the selected columns, the
        // table name, or a known dialect; SQLITE is not a DbDialectEnum value.
        assertThatThrownBy(() -> generator.generateSql(null))
                .isInstanceOf(CalciteException.class).hasMessageContaining("模板不能为空");
        assertThatThrownBy(() -> generator.generateSql(template(null, all, List.of("城市"), List.of(), q -> { })))
                .isInstanceOf(CalciteException.class).hasMessageContaining("方言不能为空");
        // No aliases and no filters leave the column list empty.
        assertThatThrownBy(() -> generator.generateSql(template("MYSQL", all, List.of(), List.of(), q -> { })))
                .isInstanceOf(CalciteException.class).hasMessageContaining("列信息不能为空");
        // The table is blanked through the hook, which runs after template has set zx_sales.
        assertThatThrownBy(() -> generator.generateSql(template("MYSQL", all, List.of("城市"), List.of(),
                q -> q.setTable(""))))
                .isInstanceOf(CalciteException.class).hasMessageContaining("表名不能为空");
        assertThatThrownBy(() -> generator.generateSql(template("SQLITE", all, List.of("城市"), List.of(), q -> { })))
                .isInstanceOf(CalciteException.class).hasMessageContaining("不支持的方言: SQLITE");
    }
}
