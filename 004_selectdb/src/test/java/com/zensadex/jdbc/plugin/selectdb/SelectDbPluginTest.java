/*
 * Runs the SelectDB plugin end to end against a MySQL-protocol server. createSchema registers the
 * plugins and builds a scratch database with two tables and fixed rows, and dropSchema removes it
 * after all tests. Each test gets services in one of two ways. shared returns the registry's
 * unbound plugin, used to build SQL, quote names and map type names. bound opens a new connection
 * to the scratch database and binds a plugin to it for anything that reads or runs SQL. The rows
 * inserted in createSchema fix every count and result the tests expect.
 */
package com.zensadex.jdbc.plugin.selectdb;

import com.zensadex.jdbc.plugin.common.enums.DbTypeEnum;
import com.zensadex.jdbc.plugin.common.enums.GeneralFieldTypeEnum;
import com.zensadex.jdbc.plugin.common.enums.TimeTypeEnum;
import com.zensadex.jdbc.plugin.common.exception.JdbcException;
import com.zensadex.jdbc.plugin.common.model.meta.ColumnMeta;
import com.zensadex.jdbc.plugin.common.model.meta.TableMeta;
import com.zensadex.jdbc.plugin.common.model.sql.JoinRelationship;
import com.zensadex.jdbc.plugin.common.model.sql.PageParam;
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
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * SelectDB 插件经 PluginRegistry 加载，绑定到 MariaDB（MySQL 协议，代替 SelectDB）的连接，用 MySQL 驱动访问；
 * 元数据与 SQL 生成沿用 Doris 插件，这里只走一遍，其余测 SelectDB 自己的执行、方言与类型转换
 */
class SelectDbPluginTest {

    /**
     * The URL carries no database name, so createSchema can drop and create the database; bound
     * appends DB to connect inside it.
     */
    static final String URL = "jdbc:mysql://127.0.0.1:3306/";
    static final String DB = "zx_test_004";

    @BeforeAll
    static void createSchema() throws SQLException {
        // Registers the plugins before any test looks one up through getPlugin or bindPlugin.
        PluginRegistry.initPlugin();
        try (Connection conn = DriverManager.getConnection(URL, "zensadex", "zensadex"); Statement st = conn.createStatement()) {
            // Dropping first keeps a database left by an aborted run from making CREATE DATABASE
            // fail.
            st.execute("DROP DATABASE IF EXISTS " + DB);
            st.execute("CREATE DATABASE " + DB);
            // The columns use MySQL-style types (MEDIUMINT, YEAR, ENUM, VARBINARY, REAL, TIME)
            // whose conversion the first test checks, in declaration order.
            st.execute("CREATE TABLE " + DB + ".events (id MEDIUMINT PRIMARY KEY, yr YEAR, kind ENUM('a','b'), "
                    + "payload VARBINARY(8), score REAL, at TIME)");
            st.execute("CREATE TABLE " + DB + ".kinds (kind VARCHAR(1), label VARCHAR(8))");
            // There is one event of kind 'a' and two of kind 'b'. These give the total of 3, the
            // update count of 2 and the join rows for ids 2 and 3.
            st.execute("INSERT INTO " + DB + ".events VALUES (1, 2021, 'a', NULL, 1.5, '10:00:00'),"
                    + " (2, 2022, 'b', NULL, 2.5, NULL), (3, 2023, 'b', NULL, 3.5, NULL)");
            // Only kind 'b' gets a label, so the inner join in the dialect test drops event 1.
            st.execute("INSERT INTO " + DB + ".kinds VALUES ('b', 'bee')");
        }
    }

    @AfterAll
    static void dropSchema() throws SQLException {
        try (Connection conn = DriverManager.getConnection(URL, "zensadex", "zensadex"); Statement st = conn.createStatement()) {
            st.execute("DROP DATABASE IF EXISTS " + DB);
        }
    }

    /**
     * Opens a fresh connection on every call and binds a SELECTDB plugin to it with DB as the
     * schema; orElseThrow fails the test if the binding or the service lookup comes back empty.
     */
    static <T> T bound(Class<T> service) throws Exception {
        Connection conn = DriverManager.getConnection(URL + DB, "zensadex", "zensadex");
        Plugin plugin = PluginRegistry.bindPlugin(DbTypeEnum.SELECTDB, conn, DB, null).orElseThrow();
        return plugin.getService(service).orElseThrow();
    }

    /**
     * Uses the plugin instance held by the registry without binding a connection, so it only suits
     * services that work on strings.
     */
    static <T> T shared(Class<T> service) {
        return PluginRegistry.getPlugin(DbTypeEnum.SELECTDB).orElseThrow().getService(service).orElseThrow();
    }

    @Test
    @SuppressWarnings("unchecked")
    void pluginListsMetadataAndRunsPagedSelect() throws Exception {
        ISqlGenerateService generate = shared(ISqlGenerateService.class);
        // execute returns rows as column-name-to-value maps here, hence the unchecked cast;
        // Database is the column the generated schema query yields on this server.
        var databases = (List<Map<String, Object>>) bound(IExecutorService.class).execute(generate.getSchemaSql(false));
        assertThat(databases).extracting(row -> row.get("Database")).contains(DB, "information_schema");
        assertThat(bound(IMetaDataService.class).getTablesBySchema(DB)).extracting(TableMeta::getTableName)
                .containsExactlyInAnyOrder("events", "kinds");
        assertThat(bound(IMetaDataService.class).getTableDdl(DB, "events").getDdlStatement()).startsWith("CREATE TABLE `events`");

        FieldTypeConverterService converter = bound(FieldTypeConverterService.class);
        List<ColumnMeta> columns = bound(IMetaDataService.class).getColumns("events");
        // Each expected entry joins name, general type and time type. For example yr becomes
        // TIME:YEAR, while id (MEDIUMINT) becomes NUMBER:null because it is not a time column.
        assertThat(columns).extracting(c -> c.getColumnName() + ":" + converter.convert(c.getTypeName()) + ":"
                        + converter.convertTimeType(c.getTypeName()))
                .containsExactly("id:NUMBER:null", "yr:TIME:YEAR", "kind:STRING:null", "payload:STRING:null",
                        "score:NUMBER:null", "at:TIME:TIME");

        PageParam page = new PageParam();
        // The keyword "b" leaves only the distinct kind 'b', so page 1 with size 5 holds exactly
        // one single-column row.
        page.setKeyword("b");
        String sql = generate.getDistinctColumnSql("events", "kind", page);
        assertThat(bound(IExecutorService.class).executeQuery(SqlPageUtils.getPageSql(DbTypeEnum.SELECTDB, sql, 1, 5, null, null), null))
                .containsExactly(List.of("b"));
        // The count wrapper counts all three events.
        assertThat(bound(IExecutorService.class).getTotalCount(generate.wrapWithCountSql(DbTypeEnum.SELECTDB, "SELECT * FROM events")))
                .isEqualTo(3L);
        // The update reports 2, the rows matched by kind = 'b', even though score = score changes
        // no value.
        assertThat(bound(IExecutorService.class).executeUpdate("UPDATE events SET score = score WHERE kind = 'b'")).isEqualTo(2);
    }

    @Test
    void executorKeepsDriverMessageAndRejectsBlankSql() throws Exception {
        // The table name itself contains "detailMessage =", so the assertion proves the driver's
        // full text, including that fragment, survives inside the JdbcException.
        assertThatThrownBy(() -> bound(IExecutorService.class).execute("SELECT * FROM `detailMessage = no such`"))
                .isInstanceOf(JdbcException.class).hasMessageContaining("'" + DB + ".detailMessage = no such' doesn't exist");
        // Each entry point refuses blank input with its own message: an empty string for execute,
        // a space for executeQuery and null for executeUpdate.
        assertThatThrownBy(() -> bound(IExecutorService.class).execute("")).hasMessage("执行的sql不能为空");
        assertThatThrownBy(() -> bound(IExecutorService.class).executeQuery(" ", null)).hasMessage("SQL 查询语句不能为空");
        assertThatThrownBy(() -> bound(IExecutorService.class).executeUpdate(null)).hasMessage("SQL 更新语句不能为空");
    }

    @Test
    void dialectQuotesIdentifiersAndBuildsJoinThatRuns() throws Exception {
        SqlDialectService dialect = shared(SqlDialectService.class);
        // A backtick inside a name is doubled and the whole name is wrapped: a`b becomes `a``b`.
        assertThat(dialect.quoteIdentifier("a`b")).isEqualTo("`a``b`");
        var events = table("events", "e");
        var kinds = table("kinds", "k");
        JoinRelationship.JoinField on = new JoinRelationship.JoinField();
        on.setSrcTableField("kind");
        on.setOperator("=");
        on.setTgtTableField("kind");
        JoinRelationship relationship = new JoinRelationship();
        relationship.setJoinFields(List.of(on));
        // The single join field yields an ON condition comparing e.kind with k.kind, so only
        // events whose kind has a label survive.
        String sql = "SELECT `e`.`id`, `k`.`label` FROM " + dialect.buildTableClause(events) + " JOIN "
                + dialect.buildTableClause(kinds) + " ON " + dialect.buildJoinCondition(relationship, events, kinds);
        // ORDER BY 1 fixes the row order. Ids 2 and 3 each pair with "bee", and the id comes back
        // as an Integer.
        assertThat(bound(IExecutorService.class).executeQuery(sql + " ORDER BY 1", null))
                .containsExactly(List.of(2, "bee"), List.of(3, "bee"));
        // The alias is the table name plus _union_ plus eight random hex digits, quoted, so only
        // its pattern can be checked.
        assertThat(dialect.genFullJoinAlias("events")).matches("`events_union_[0-9a-f]{8}`");
    }

    /**
     * This builds the SQL-model TableMeta, which is spelled out in full because the metadata
     * TableMeta is the imported one.
     */
    static com.zensadex.jdbc.plugin.common.model.sql.TableMeta table(String name, String alias) {
        var table = new com.zensadex.jdbc.plugin.common.model.sql.TableMeta();
        table.setSchemaName(DB);
        table.setTableName(name);
        table.setTableAlias(alias);
        return table;
    }

    @Test
    void convertsMysqlStyleTypesTheDorisSetsLack() {
        FieldTypeConverterService converter = shared(FieldTypeConverterService.class);
        // Case and modifiers vary on purpose: "MEDIUMINT UNSIGNED" still maps to NUMBER. Map.of
        // has no fixed order, so as(type) names the failing entry.
        Map.of("ENUM", GeneralFieldTypeEnum.STRING, "longblob", GeneralFieldTypeEnum.STRING,
                        "Geometry", GeneralFieldTypeEnum.STRING, "year", GeneralFieldTypeEnum.TIME,
                        "MEDIUMINT UNSIGNED", GeneralFieldTypeEnum.NUMBER, "numeric", GeneralFieldTypeEnum.NUMBER,
                        "datetimev2", GeneralFieldTypeEnum.TIME)
                .forEach((type, expected) -> assertThat(converter.convert(type)).as(type).isEqualTo(expected));
        // A name the converter does not know yields null rather than a default type.
        assertThat(converter.convert("uuid")).isNull();
        // DATETIME maps to the TIMESTAMP time kind, datev2 maps to DATE, and a non-time type such
        // as varchar yields null.
        assertThat(converter.convertTimeType("DATETIME")).isEqualTo(TimeTypeEnum.TIMESTAMP);
        assertThat(converter.convertTimeType("datev2")).isEqualTo(TimeTypeEnum.DATE);
        assertThat(converter.convertTimeType("varchar")).isNull();
    }
}
