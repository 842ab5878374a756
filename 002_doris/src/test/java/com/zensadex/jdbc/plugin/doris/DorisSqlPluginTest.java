/*
 * createSchema loads the plugins through PluginRegistry and builds a fresh database with customers
 * and orders tables, and dropSchema removes it after all tests. Services that need no connection
 * come from the shared plugin through shared, while each use that needs one goes through bound,
 * which opens a new connection and binds a new plugin instance to it. The tests cover catalog SQL,
 * table and column metadata, DDL reading, paged and counted queries, error messages, identifier
 * quoting, a generated full-join clause and type mapping.
 */
package com.zensadex.jdbc.plugin.doris;

import com.zensadex.jdbc.plugin.common.constant.convert.DorisColumnDataTypeConstant;
import com.zensadex.jdbc.plugin.common.enums.DbTypeEnum;
import com.zensadex.jdbc.plugin.common.enums.GeneralFieldTypeEnum;
import com.zensadex.jdbc.plugin.common.enums.TimeTypeEnum;
import com.zensadex.jdbc.plugin.common.exception.JdbcException;
import com.zensadex.jdbc.plugin.common.model.meta.ColumnMeta;
import com.zensadex.jdbc.plugin.common.model.meta.TableDDLMeta;
import com.zensadex.jdbc.plugin.common.model.meta.TableMeta;
import com.zensadex.jdbc.plugin.common.model.sql.JoinRelationship;
import com.zensadex.jdbc.plugin.common.model.sql.PageParam;
import com.zensadex.jdbc.plugin.common.model.sql.QuotedField;
import com.zensadex.jdbc.plugin.common.utils.SqlPageUtils;
import com.zensadex.jdbc.plugin.core.api.FieldTypeConverterService;
import com.zensadex.jdbc.plugin.core.api.IExecutorService;
import com.zensadex.jdbc.plugin.core.api.IMetaDataService;
import com.zensadex.jdbc.plugin.core.api.ISqlGenerateService;
import com.zensadex.jdbc.plugin.core.api.SqlDialectService;
import com.zensadex.jdbc.plugin.core.plugin.Plugin;
import com.zensadex.jdbc.plugin.manger.PluginRegistry;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * Doris 插件经 PluginRegistry 加载，绑定到 MariaDB（MySQL 协议，代替 Doris）的连接，用 MySQL 驱动访问
 */
class DorisSqlPluginTest {

    /**
     * The URL names no database: setup and teardown connect without one to create and drop DB,
     * while bound appends DB.
     */
    static final String URL = "jdbc:mysql://127.0.0.1:3306/";
    static final String DB = "zx_test_002";

    @BeforeAll
    static void createSchema() throws SQLException {
        // Plugins must be loaded before getPlugin or bindPlugin can find the Doris plugin;
        // otherwise both return empty and orElseThrow fails.
        PluginRegistry.initPlugin();
        try (Connection conn = DriverManager.getConnection(URL, "zensadex", "zensadex"); Statement st = conn.createStatement()) {
            // Dropping first removes what an aborted earlier run left, so every test starts from
            // the rows inserted here.
            st.execute("DROP DATABASE IF EXISTS " + DB);
            st.execute("CREATE DATABASE " + DB);
            st.execute("CREATE TABLE " + DB + ".customers (customer_id INT PRIMARY KEY, name VARCHAR(32)) COMMENT 'customer list'");
            st.execute("CREATE TABLE " + DB + ".orders (id INT PRIMARY KEY, customer_id INT, amount DECIMAL(10,2), "
                    + "created DATETIME, day DATE, note TEXT COMMENT 'free text')");
            st.execute("INSERT INTO " + DB + ".customers VALUES (1, 'ann'), (2, 'bob')");
            // Order 12 points at customer 3, who has no customers row, and customer 2 has no
            // orders; the full-join test relies on both. Two notes contain ap, for the keyword
            // tests.
            st.execute("INSERT INTO " + DB + ".orders VALUES (10, 1, 5.50, '2024-01-02 03:04:05', '2024-01-02', 'apple'),"
                    + " (11, 1, 7.00, NULL, NULL, 'pear'), (12, 3, 1.25, NULL, NULL, 'apricot')");
        }
    }

    @AfterAll
    static void dropSchema() throws SQLException {
        try (Connection conn = DriverManager.getConnection(URL, "zensadex", "zensadex"); Statement st = conn.createStatement()) {
            st.execute("DROP DATABASE IF EXISTS " + DB);
        }
    }

    /** A bound plugin per call, as the server does; getColumns closes its connection. */
    static <T> T bound(Class<T> service) throws Exception {
        // A new connection per call means a service that closes its connection, as getColumns
        // does, leaves later calls unaffected.
        Connection conn = DriverManager.getConnection(URL + DB, "zensadex", "zensadex");
        Plugin plugin = PluginRegistry.bindPlugin(DbTypeEnum.DORIS, conn, DB, null).orElseThrow();
        return plugin.getService(service).orElseThrow();
    }

    static <T> T shared(Class<T> service) {
        // The shared instance has no connection, so only connection-free services such as SQL
        // generation, dialect and type conversion are taken from it here.
        return PluginRegistry.getPlugin(DbTypeEnum.DORIS).orElseThrow().getService(service).orElseThrow();
    }

    @Test
    @SuppressWarnings("unchecked")
    void listsDatabasesTablesAndColumns() throws Exception {
        ISqlGenerateService generate = shared(ISqlGenerateService.class);
        // The SQL comes from the shared generator and runs on a freshly bound executor, the split
        // used throughout these tests.
        var databases = (List<Map<String, Object>>) bound(IExecutorService.class).execute(generate.getSchemaSql(true));
        assertThat(databases).extracting(row -> row.get("Database")).contains(DB).doesNotContain("mysql", "information_schema");

        var tables = (List<Map<String, Object>>) bound(IExecutorService.class).execute(generate.getTableSql(DB));
        // orders has no table comment, so its entry ends with an empty comment after the colon.
        assertThat(tables).extracting(row -> row.get("TABLE_NAME") + ":" + row.get("TABLE_COMMENT"))
                .containsExactlyInAnyOrder("customers:customer list", "orders:");
        assertThat(bound(IMetaDataService.class).getTablesBySchema(DB)).extracting(TableMeta::getTableName)
                .containsExactlyInAnyOrder("customers", "orders");

        FieldTypeConverterService converter = bound(FieldTypeConverterService.class);
        List<ColumnMeta> columns = bound(IMetaDataService.class).getColumns("orders");
        // The expected list follows table definition order, so getColumns must keep column order;
        // DECIMAL counts as NUMBER and DATE as TIME.
        assertThat(columns).extracting(c -> c.getColumnName() + ":" + converter.convert(c.getTypeName()))
                .containsExactly("id:NUMBER", "customer_id:NUMBER", "amount:NUMBER", "created:TIME", "day:TIME", "note:STRING");
        // Index 2 is amount, declared DECIMAL(10,2); index 5 is note, which carries the column
        // comment.
        assertThat(columns.get(2).getNumericScale()).isEqualTo(2);
        assertThat(columns.get(5).getRemarks()).isEqualTo("free text");
        // customers has 2 columns and orders 6, giving the 8 rows across the schema.
        assertThat(bound(IMetaDataService.class).getColumnsBySchema(DB)).extracting(ColumnMeta::getTableName)
                .containsOnly("customers", "orders").hasSize(8);
    }

    @Test
    void readsTableDdlAndEngine() throws Exception {
        TableDDLMeta ddl = bound(IMetaDataService.class).getTableDdl(DB, "customers");
        // The DDL must begin with the backtick-quoted table name and keep the table comment; the
        // engine is reported in lower case.
        assertThat(ddl.getDdlStatement()).startsWith("CREATE TABLE `customers`").contains("customer list");
        assertThat(ddl.getEngine()).isEqualTo("innodb");
        // A missing table gives null rather than an exception.
        assertThat(bound(IMetaDataService.class).getTableDdl(DB, "missing")).isNull();

        // A connection without a current database reads the DDL of the database it is asked for
        try (Connection conn = DriverManager.getConnection(URL, "zensadex", "zensadex")) {
            IMetaDataService meta = PluginRegistry.bindPlugin(DbTypeEnum.DORIS, conn, DB, null).orElseThrow()
                    .getService(IMetaDataService.class).orElseThrow();
            assertThat(meta.getTableDdl(DB, "orders").getDdlStatement()).startsWith("CREATE TABLE `orders`");
        }
    }

    @Test
    void generatedPagedSelectRunsThroughExecutor() throws Exception {
        ISqlGenerateService generate = shared(ISqlGenerateService.class);
        PageParam page = new PageParam();
        // A keyword ending in a single quote must still give valid SQL; no note contains ap', so
        // the result is empty.
        page.setKeyword("ap'");
        assertThat(bound(IExecutorService.class).executeQuery(generate.getDistinctColumnSql("orders", "note", page), null)).isEmpty();
        page.setKeyword("ap");
        // apple and apricot contain ap, pear does not, so the distinct list has two values.
        String sql = generate.getDistinctColumnSql("orders", "note", page);
        // DORIS takes the LIMIT branch: page 2 of size 1 gives LIMIT 1 OFFSET 1, the second value,
        // apricot.
        assertThat(bound(IExecutorService.class).executeQuery(SqlPageUtils.getPageSql(DbTypeEnum.DORIS, sql, 2, 1, null, null), null))
                .containsExactly(List.of("apricot"));
        assertThat(bound(IExecutorService.class).getTotalCount(generate.wrapWithCountSql(DbTypeEnum.DORIS, sql))).isEqualTo(2L);
        assertThat(bound(IExecutorService.class).executeQuery(generate.wrapValidationQuery(DbTypeEnum.DORIS, sql), null))
                .containsExactly(List.of(1));
        // Parameters bind in order: customer 1 with amount above 6 leaves only order 11, amount
        // 7.00.
        assertThat(bound(IExecutorService.class).executeQuery("SELECT id FROM orders WHERE customer_id = ? AND amount > ?",
                new Object[]{1, 6})).containsExactly(List.of(11));
    }

    @Test
    void executorErrorsKeepTextAfterDetailMessage() throws Exception {
        // The server quotes the missing table name, so the text after 'detailMessage = ' begins
        // with no such and the closing quote; the executor is expected to keep only that tail.
        assertThatThrownBy(() -> bound(IExecutorService.class).execute("SELECT * FROM `detailMessage = no such`"))
                .isInstanceOf(JdbcException.class).hasMessageStartingWith("no such'");
        // Empty SQL is refused with the executor's fixed message.
        assertThatThrownBy(() -> bound(IExecutorService.class).execute("")).hasMessage("执行的sql不能为空");
        assertThatThrownBy(() -> shared(ISqlGenerateService.class).wrapWithCountSql(null, "SELECT 1"))
                .isInstanceOf(JdbcException.class);
    }

    @Test
    void dialectQuotesAndBuildsFullJoinThatRuns() throws Exception {
        SqlDialectService dialect = shared(SqlDialectService.class);
        // A backtick inside the name is doubled, as SqlPageUtils.rename does for the MySQL family.
        assertThat(dialect.quoteIdentifier("a`b")).isEqualTo("`a``b`");
        assertThat(shared(ISqlGenerateService.class).wrapWithIdentifier("a`b")).isEqualTo("`a``b`");

        // Table ids t1 and t2 are the keys of the fields map below; the aliases o and c match its
        // column clauses.
        var orders = table("t1", "orders", "o");
        var customers = table("t2", "customers", "c");
        JoinRelationship.JoinField on = new JoinRelationship.JoinField();
        on.setSrcTableField("customer_id");
        on.setOperator("=");
        on.setTgtTableField("customer_id");
        JoinRelationship relationship = new JoinRelationship();
        relationship.setJoinFields(List.of(on));
        Map<String, Set<QuotedField>> fields = new LinkedHashMap<>();
        fields.put("t1", Set.of(field("`o`.`customer_id`", "`customer_id`")));
        fields.put("t2", Set.of(field("`c`.`name`", "`name`")));
        // t3 matches neither table id; the expected rows show its other column as null.
        fields.put("t3", Set.of(field("`x`.`other`", "`other`")));
        // genFullJoinAlias gives the alias the outer SELECT qualifies every column with.
        String alias = dialect.genFullJoinAlias("orders");
        String sql = "SELECT DISTINCT " + alias + ".`customer_id`, " + alias + ".`name`, " + alias + ".`other` FROM "
                + dialect.buildTableClause(orders) + " "
                + dialect.genFullJoinClause(null, alias, relationship, orders, customers, fields);
        // The union's right half brings customer 2 (no orders), the left half customer 3 (no customer row);
        // the outer join on the source table keeps only rows whose customer_id appears in orders.
        assertThat(bound(IExecutorService.class).executeQuery(sql + " ORDER BY 1", null))
                .containsExactly(java.util.Arrays.asList(1, "ann", null), java.util.Arrays.asList(3, null, null));
    }

    /**
     * Builds the SQL-model TableMeta, a different class from the metadata TableMeta imported
     * above, hence the qualified name.
     */
    static com.zensadex.jdbc.plugin.common.model.sql.TableMeta table(String id, String name, String alias) {
        var table = new com.zensadex.jdbc.plugin.common.model.sql.TableMeta();
        table.setTableId(id);
        table.setSchemaName(DB);
        table.setTableName(name);
        table.setTableAlias(alias);
        return table;
    }

    static QuotedField field(String clause, String alias) {
        QuotedField field = new QuotedField();
        field.setClause(clause);
        field.setAlias(alias);
        return field;
    }

    @Test
    void convertsEveryMappedTypeCaseInsensitively() {
        FieldTypeConverterService converter = shared(FieldTypeConverterService.class);
        Map<GeneralFieldTypeEnum, List<Set<String>>> groups = Map.of(
                GeneralFieldTypeEnum.STRING, List.of(DorisColumnDataTypeConstant.STRING_TYPE, DorisColumnDataTypeConstant.STRUCT_TYPE,
                        DorisColumnDataTypeConstant.AGG_TYPE, DorisColumnDataTypeConstant.IP_TYPE),
                GeneralFieldTypeEnum.TIME, List.of(DorisColumnDataTypeConstant.DATE_TYPE, DorisColumnDataTypeConstant.TIME_TYPE,
                        DorisColumnDataTypeConstant.DATETIME_TYPE),
                GeneralFieldTypeEnum.NUMBER, List.of(DorisColumnDataTypeConstant.NUMERIC_TYPE));
        // Every type in the Doris constant sets is upper-cased before conversion, so a pass shows
        // matching ignores case.
        groups.forEach((expected, sets) -> sets.stream().flatMap(Set::stream)
                .forEach(type -> assertThat(converter.convert(type.toUpperCase())).as(type).isEqualTo(expected)));
        assertThat(converter.convert("blob")).isNull();
        // convertTimeType also ignores case and accepts V2 names: DATEV2 is DATE, DateTimeV2 is
        // TIMESTAMP, and int gives null.
        assertThat(converter.convertTimeType("DATEV2")).isEqualTo(TimeTypeEnum.DATE);
        assertThat(converter.convertTimeType("time")).isEqualTo(TimeTypeEnum.TIME);
        assertThat(converter.convertTimeType("DateTimeV2")).isEqualTo(TimeTypeEnum.TIMESTAMP);
        assertThat(converter.convertTimeType("int")).isNull();
    }
}
