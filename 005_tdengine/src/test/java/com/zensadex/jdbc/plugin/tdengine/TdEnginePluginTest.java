/*
 * Runs the TDengine plugin against an in-memory H2 database in MySQL mode. createSuperTable
 * registers the plugins, opens the single shared connection, creates the meters table from
 * generated DDL and loads six readings through the plugin's batch insert. close ends that
 * connection after all tests. Each test fetches services either from the unbound registry plugin
 * (shared), for SQL text, dialect and type mapping, or bound to the shared connection with schema
 * "power" (bound), to run SQL. SQL that only TDengine understands is compared as text and never
 * run.
 */
package com.zensadex.jdbc.plugin.tdengine;

import com.zensadex.jdbc.plugin.common.constant.convert.TdEngineColumnDataTypeConstant;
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
import com.zensadex.jdbc.plugin.core.exception.PluginException;
import com.zensadex.jdbc.plugin.manger.PluginRegistry;
import com.zensadex.jdbc.plugin.tdengine.executor.TdEngineExecutorServiceImpl;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Timestamp;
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
 * TDengine 插件经 PluginRegistry 加载；执行与元数据服务绑定到 H2（MySQL 模式）连接，
 * 只跑其中的普通 SQL，TDengine 专有语句（SHOW CREATE TABLE、information_schema.ins_*）不在此运行
 */
class TdEnginePluginTest {

    /**
     * One connection serves every test and stays open until close, since an H2 in-memory database
     * vanishes once its last connection closes.
     */
    static Connection connection;

    @BeforeAll
    static void createSuperTable() throws Exception {
        PluginRegistry.initPlugin();
        // MySQL mode lets the backtick-quoted names and LIMIT/OFFSET in generated SQL run.
        // DATABASE_TO_LOWER keeps unquoted names lower case, which the metadata assertions expect.
        connection = DriverManager.getConnection("jdbc:h2:mem:zx_test_005;MODE=MySQL;DATABASE_TO_LOWER=TRUE", "sa", "");
        ISqlGenerateService generate = shared(ISqlGenerateService.class);
        // A LinkedHashMap keeps the column order in the DDL. ts is not listed because the
        // generated table already leads with a ts column, as the getColumns check shows.
        Map<String, String> columns = new LinkedHashMap<>();
        columns.put("current", "DOUBLE");
        columns.put("location", "VARCHAR(32)");
        bound(IExecutorService.class).executeUpdate(generate.getCreateTableSql("meters", columns));
        // Only the keys and their order matter here; values are bound per row by
        // executeBatchInsert, so each Object[] must list ts, current and location in this order.
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("ts", null);
        row.put("current", null);
        row.put("location", null);
        // The first five readings are ten minutes apart inside the first hour; the sixth, at
        // 01:10, falls outside the window the paging test queries.
        List<Object[]> rows = List.of(at("00:00", 1.0, "beijing"), at("00:10", 2.0, "shanghai"), at("00:20", 3.0, "shenzhen"),
                at("00:30", 4.0, "beijing"), at("00:40", 5.0, "shanghai"), at("01:10", 6.0, "shenzhen"));
        // executeBatchInsert is called on the TDengine implementation type, hence the cast; it
        // reports 6, one per row.
        var executor = (TdEngineExecutorServiceImpl) bound(IExecutorService.class);
        assertThat(executor.executeBatchInsert(generate.getInsertSql("meters", row), rows)).isEqualTo(6);
    }

    @AfterAll
    static void close() throws Exception {
        connection.close();
    }

    /**
     * Builds a row timestamped at the given hour and minute of a fixed day, followed by current
     * and location.
     */
    static Object[] at(String time, double current, String location) {
        return new Object[]{Timestamp.valueOf("2024-01-01 " + time + ":00"), current, location};
    }

    /**
     * Binds to the shared connection on each call, so no connection is opened per test.
     */
    static <T> T bound(Class<T> service) throws PluginException {
        return PluginRegistry.bindPlugin(DbTypeEnum.TDENGINE, connection, "power", null).orElseThrow()
                .getService(service).orElseThrow();
    }

    static <T> T shared(Class<T> service) {
        return PluginRegistry.getPlugin(DbTypeEnum.TDENGINE).orElseThrow().getService(service).orElseThrow();
    }

    @Test
    void superTableTimeWindowPagesThroughExecutor() throws Exception {
        ISqlGenerateService generate = shared(ISqlGenerateService.class);
        String select = generate.getSelectSql("meters", List.of("ts", "current", "location"));
        assertThat(select).isEqualTo("SELECT `ts`, `current`, `location` FROM `meters`");
        // Page 2 of size 2 becomes OFFSET 2 LIMIT 2, ordered by ts.
        String sql = SqlPageUtils.getPageSql(DbTypeEnum.TDENGINE, select + " WHERE `ts` >= ? AND `ts` < ?", 2, 2, "`ts`", null);
        assertThat(sql).endsWith("ORDER BY `ts` LIMIT 2 OFFSET 2");
        // ins_databases exists only in TDengine, so the schema query is compared as text and not
        // executed.
        assertThat(generate.getSchemaSql(true)).isEqualTo("SELECT name as database_name FROM information_schema.ins_databases"
                + " WHERE name NOT IN ('information_schema', 'performance_schema')");
        // The window holds the readings 1.0 to 5.0; sorted by ts, skipping two leaves 3.0 and 4.0.
        List<List<Object>> page = bound(IExecutorService.class).executeQuery(sql,
                new Object[]{Timestamp.valueOf("2024-01-01 00:00:00"), Timestamp.valueOf("2024-01-01 01:00:00")});
        // Column 1 is current and column 2 is location, since column 0 is ts.
        assertThat(page).extracting(r -> r.get(1) + ":" + r.get(2)).containsExactly("3.0:shenzhen", "4.0:beijing");

        // The count has no time filter, so all six readings, including the one at 01:10, are
        // counted.
        assertThat(bound(IExecutorService.class).getTotalCount(generate.wrapWithCountSql(DbTypeEnum.TDENGINE, select))).isEqualTo(6L);
        PageParam distinct = new PageParam();
        // The keyword "sh" leaves two distinct locations, shanghai and shenzhen. With page size 1
        // the expected single row is shenzhen, the second of them in name order.
        distinct.setKeyword("sh");
        distinct.setOffset(2);
        distinct.setPageSize(1);
        assertThat(bound(IExecutorService.class).execute(generate.getDistinctColumnSql("meters", "location", distinct)))
                .isEqualTo(List.of(Map.of("location", "shenzhen")));
    }

    @Test
    void dialectQuotesIdentifiersAndBuildsJoinThatRuns() throws Exception {
        SqlDialectService dialect = shared(SqlDialectService.class);
        // The backtick inside the name is doubled, then the name is wrapped.
        assertThat(shared(ISqlGenerateService.class).wrapWithIdentifier("a`b")).isEqualTo("`a``b`");
        assertThat(dialect.genFullJoinAlias("meters")).matches("`meters_union_[0-9a-f]{8}`");
        // A null schema gives an unqualified table clause, while "public" prefixes the quoted
        // schema.
        var a = table(null, "a");
        var b = table("public", "b");
        assertThat(dialect.buildTableClause(a)).isEqualTo("`meters` AS `a`");
        assertThat(dialect.buildTableClause(b)).isEqualTo("`public`.`meters` AS `b`");
        JoinRelationship.JoinField on = new JoinRelationship.JoinField();
        on.setSrcTableField("ts");
        on.setOperator("=");
        on.setTgtTableField("ts");
        JoinRelationship relationship = new JoinRelationship();
        relationship.setJoinFields(List.of(on));
        // The self-join on ts matches each reading only with itself because every timestamp
        // differs, so the count is 6. `public`.`meters` resolves because public is H2's default
        // schema.
        String join = "SELECT COUNT(*) FROM " + dialect.buildTableClause(a) + " JOIN " + dialect.buildTableClause(b)
                + " ON " + dialect.buildJoinCondition(relationship, a, b);
        assertThat(bound(IExecutorService.class).getTotalCount(join)).isEqualTo(6L);
    }

    /**
     * This builds the SQL-model TableMeta, always for meters, spelled out in full because the
     * metadata TableMeta is imported.
     */
    static com.zensadex.jdbc.plugin.common.model.sql.TableMeta table(String schema, String alias) {
        var table = new com.zensadex.jdbc.plugin.common.model.sql.TableMeta();
        table.setSchemaName(schema);
        table.setTableName("meters");
        table.setTableAlias(alias);
        return table;
    }

    @Test
    void convertsEveryMappedTypeCaseInsensitively() {
        FieldTypeConverterService converter = shared(FieldTypeConverterService.class);
        // Every name in each constant set is upper-cased before conversion, which shows lookup
        // ignores case. Boolean types count as NUMBER and JSON as STRING.
        Map<GeneralFieldTypeEnum, List<Set<String>>> groups = Map.of(
                GeneralFieldTypeEnum.STRING, List.of(TdEngineColumnDataTypeConstant.STRING_TYPE, TdEngineColumnDataTypeConstant.JSON_TYPE),
                GeneralFieldTypeEnum.NUMBER, List.of(TdEngineColumnDataTypeConstant.NUMERIC_TYPES, TdEngineColumnDataTypeConstant.BOOLEAN_TYPE),
                GeneralFieldTypeEnum.TIME, List.of(TdEngineColumnDataTypeConstant.TIMESTAMP_TYPE));
        groups.forEach((expected, sets) -> sets.stream().flatMap(Set::stream)
                .forEach(type -> assertThat(converter.convert(type.toUpperCase())).as(type).isEqualTo(expected)));
        // A type missing from all sets, such as blob, yields null.
        assertThat(converter.convert("blob")).isNull();
        assertThat(converter.convertTimeType("TIMESTAMP")).isEqualTo(TimeTypeEnum.TIMESTAMP);
        assertThat(converter.convertTimeType("bigint")).isNull();
    }

    @Test
    void metadataProbesColumnsAndListsTables() throws Exception {
        // Headers are the result labels, so the alias t replaces ts; the trailing semicolon is
        // accepted.
        assertThat(bound(IMetaDataService.class).getTableHeaders("SELECT ts AS t, `current` FROM meters;"))
                .containsExactly("t", "current");
        // An unknown column surfaces as a JdbcException whose message starts with the
        // header-failure prefix.
        assertThatThrownBy(() -> bound(IMetaDataService.class).getTableHeaders("SELECT nope FROM meters"))
                .isInstanceOf(JdbcException.class).hasMessageStartingWith("获取表头失败");
        assertThat(bound(IMetaDataService.class).getTables()).extracting(TableMeta::getTableName).containsExactly("meters");
        // The type names are H2's own spelling (DOUBLE PRECISION, CHARACTER VARYING), not the
        // DDL's, because they come from the connection's metadata.
        assertThat(bound(IMetaDataService.class).getColumns("meters")).extracting(c -> c.getColumnName() + ":" + c.getTypeName())
                .containsExactly("ts:TIMESTAMP", "current:DOUBLE PRECISION", "location:CHARACTER VARYING");
        // A table that does not exist gives a null DDL rather than an exception.
        assertThat(bound(IMetaDataService.class).getTableDdl(null, "missing")).isNull();
    }

    @Test
    void rejectsMissingConnectionAndReportsFailedStatements() throws Exception {
        // Binding with a null connection throws PluginException.
        assertThatThrownBy(() -> PluginRegistry.bindPlugin(DbTypeEnum.TDENGINE, null, "power", null))
                .isInstanceOf(PluginException.class);
        assertThatThrownBy(() -> bound(IExecutorService.class).execute(""))
                .isInstanceOf(JdbcException.class).hasMessage("执行的sql不能为空");
        // Driver failures are wrapped with a prefix per operation, one for queries and another for
        // updates.
        assertThatThrownBy(() -> bound(IExecutorService.class).executeQuery("SELECT * FROM nope", null))
                .hasMessageStartingWith("查询执行失败: ");
        assertThatThrownBy(() -> bound(IExecutorService.class).executeUpdate("DELETE FROM nope"))
                .hasMessageStartingWith("更新执行失败: ");
    }
}
