/*
 * Each test asks generator for an SQLGenerator whose context exposes the columns of zx_orders plus
 * the calculated field doubled. It selects name grouped and the formula under test as total,
 * filtered to names a and bb. run creates zx_orders with four rows on the given connection, runs
 * the generated SQL, drops the table and returns the first column mapped to the second, sorted by
 * name. Because the table is created and dropped inside each run, one connection can serve several
 * runs in turn, while the H2 tests use separately named in-memory databases.
 */
package com.zensadex.tools.calcite.engine.sql;

import com.zensadex.tools.calcite.engine.models.CalculationField;
import com.zensadex.tools.calcite.engine.models.ColField;
import com.zensadex.tools.calcite.engine.sql.engine.CommonSqlEngine;
import com.zensadex.tools.calcite.engine.sql.engine.SqlEngineAdapter;
import com.zensadex.tools.calcite.engine.sql.translation.SupportDatabase;
import com.zensadex.tools.calcite.engine.sql.transformer.JEXLHelper;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Builds SQL the way the VA server's CalculatedFieldService does and runs it on a table made here:
 * MariaDB (for MySQL) and PostgreSQL on loopback, H2 in memory.
 */
class SQLGeneratorTest {

    /**
     * Names the MariaDB database, the PostgreSQL schema and the H2 in-memory databases.
     */
    private static final String SCHEMA = "zx_test_013";

    /**
     * A calculated field with arithmetic, IF without ELSE, a date literal, CASE, string functions
     * and aggregates, grouped by a dimension and filtered with IN.
     */
    private static final String FORMULA = "SUM(IF [order_date] >= #2024-01-01# THEN [doubled] END)"
            + " + MAX(CASE [name] WHEN 'a' THEN 100 ELSE LEN(UPPER([name])) END)";

    /** ROUND with and without digits: 30 / 7 gives 4.3 + 4, and 5 / 7 gives 0.7 + 1. */
    private static final String ROUNDED = "ROUND(SUM([amount]) / 7, 1) + ROUND(SUM([amount]) / 7)";

    @Test
    void calculatedFieldRunsOnMysqlPostgresqlAndH2() throws Exception {
        // The connection opens on the server without a database; the next two lines create the
        // schema and switch to it so zx_orders lands there.
        try (Connection conn = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "zensadex", "zensadex");
             Statement st = conn.createStatement()) {
            st.execute("CREATE DATABASE IF NOT EXISTS " + SCHEMA);
            st.execute("USE " + SCHEMA);
            try {
                // For a, only the 2024 row of 20 passes the date test, so SUM gives 40 and CASE
                // gives 100, for 140; for bb, 5 doubles to 10 and LEN('BB') is 2, for 12. The 2023
                // row gives NULL, which SUM skips, and c is filtered out.
                assertEquals(Map.of("a", 140.0, "bb", 12.0), run(conn, SupportDatabase.MYSQL, FORMULA, false));
                assertEquals(Map.of("a", 8.3, "bb", 1.7), run(conn, SupportDatabase.MYSQL, ROUNDED, false));
            } finally {
                // The database is dropped even when an assertion fails.
                st.execute("DROP DATABASE " + SCHEMA);
            }
        }
        try (Connection conn = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/zensadex", "zensadex", "zensadex");
             Statement st = conn.createStatement()) {
            st.execute("CREATE SCHEMA IF NOT EXISTS " + SCHEMA);
            // search_path makes the unqualified zx_orders go into the test schema.
            st.execute("SET search_path TO " + SCHEMA);
            try {
                assertEquals(Map.of("a", 140.0, "bb", 12.0), run(conn, SupportDatabase.POSTGRESQL, FORMULA, false));
                assertEquals(Map.of("a", 8.3, "bb", 1.7), run(conn, SupportDatabase.POSTGRESQL, ROUNDED, false));
            } finally {
                // CASCADE also removes anything left inside the schema.
                st.execute("DROP SCHEMA " + SCHEMA + " CASCADE");
            }
        }
        // DATABASE_TO_LOWER=TRUE makes H2 store unquoted names in lower case.
        try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:" + SCHEMA + ";DATABASE_TO_LOWER=TRUE")) {
            assertEquals(Map.of("a", 140.0, "bb", 12.0), run(conn, SupportDatabase.H2, FORMULA, false));
        }
    }

    /**
     * RUNNING_SUM is a table computation that H2 runs itself, as a window over the grouped rows.
     */
    @Test
    void tableComputationBecomesWindowFunctionOnH2() throws Exception {
        try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:" + SCHEMA + "_window;DATABASE_TO_LOWER=TRUE")) {
            // The groups sum to 30 for a and 5 for bb; the running total ends at 35 whichever
            // group comes first, and the other value is 30 or 5 depending on that order.
            Map<String, Double> running = run(conn, SupportDatabase.H2, "RUNNING_SUM(SUM([amount]))", false);
            assertEquals(35.0, running.values().stream().mapToDouble(Double::doubleValue).max().orElseThrow());
            assertTrue(running.containsValue(30.0) || running.containsValue(5.0), running.toString());
        }
    }

    /**
     * With pre-evaluation, the engine's default, a call without fields is computed before the SQL
     * is written.
     */
    @Test
    void constantCallsArePreEvaluated() throws Exception {
        // ROUND(2.567, 1) is computed to 2.6 before the SQL is written, so the literal shows in
        // the text.
        assertTrue(generator(SupportDatabase.H2, "ROUND(2.567, 1) * SUM([amount])", true).generateSQL().contains("2.6 * "));
        try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:" + SCHEMA + "_pre;DATABASE_TO_LOWER=TRUE")) {
            // a gives 2.6 * 30 = 78 and bb gives 2.6 * 5 = 13.
            assertEquals(Map.of("a", 78.0, "bb", 13.0), run(conn, SupportDatabase.H2, "ROUND(2.567, 1) * SUM([amount])", true));
        }
        // The text functions take their search text as it is, not as a pattern
        assertEquals("a-b", JEXLHelper.execute("REPLACE('a.b', '.', '-')"));
        // SPLIT counts its parts from 1, so part 2 of 1.2.3 is 2.
        assertEquals("2", JEXLHelper.execute("SPLIT('1.2.3', '.', 2)"));
    }

    /**
     * A quotient is NULL only where the divisor is 0; a zero dividend gives 0.
     */
    @Test
    void divisionByZeroGivesNullOnH2() throws Exception {
        try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:" + SCHEMA + "_div;DATABASE_TO_LOWER=TRUE");
             Statement st = conn.createStatement()) {
            st.execute("CREATE TABLE zx_orders (name VARCHAR(20), amount DECIMAL(10,2), order_date TIMESTAMP)");
            // a sums to 0, so its quotient is 0 / (0 - 5) = 0; bb sums to 5, so its divisor 5 - 5
            // is 0 and the result is NULL.
            st.execute("INSERT INTO zx_orders VALUES ('a', 0, NULL), ('bb', 5, NULL)");
            String sql = generator(SupportDatabase.H2, "SUM([amount]) / (SUM([amount]) - 5)", false).generateSQL();
            Map<String, Object> result = new TreeMap<>();
            try (ResultSet rs = st.executeQuery(sql)) {
                while (rs.next()) {
                    // getObject keeps NULL as null, where getDouble would read it as 0.
                    result.put(rs.getString(1), rs.getObject(2));
                }
            }
            assertEquals(0.0, ((Number) result.get("a")).doubleValue());
            assertNull(result.get("bb"));
        }
    }

    /**
     * Makes table zx_orders, generates the SQL through SQLGenerator and returns name -> value.
     */
    static Map<String, Double> run(Connection conn, SupportDatabase database, String formula, boolean preEvaluation) throws Exception {
        try (Statement st = conn.createStatement()) {
            st.execute("CREATE TABLE zx_orders (name VARCHAR(20), amount DECIMAL(10,2), order_date TIMESTAMP)");
            // Of these four rows the IN filter leaves a (10 and 20) and bb (5); c with 7 is never
            // selected.
            st.execute("INSERT INTO zx_orders VALUES ('a', 10, TIMESTAMP '2023-06-01 00:00:00'),"
                    + " ('a', 20, TIMESTAMP '2024-02-01 00:00:00'), ('bb', 5, TIMESTAMP '2024-03-01 00:00:00'),"
                    + " ('c', 7, TIMESTAMP '2024-03-01 00:00:00')");
            String sql = generator(database, formula, preEvaluation).generateSQL();
            Map<String, Double> result = new TreeMap<>();
            try (ResultSet rs = st.executeQuery(sql)) {
                while (rs.next()) {
                    // Column 1 is the dimension name and column 2 the measure total, in the order
                    // of the selects.
                    result.put(rs.getString(1), rs.getDouble(2));
                }
            } finally {
                // The table is dropped even when the query fails, so a later run on the same
                // connection can create it again.
                st.execute("DROP TABLE zx_orders");
            }
            return result;
        }
    }

    static SQLGenerator generator(SupportDatabase database, String formula, boolean preEvaluation) throws Exception {
        SqlQueryContext context = new SqlQueryContext();
        context.setDatasetSQL("SELECT * FROM zx_orders");
        // Each field's hash is its column name, which field references such as [amount] translate
        // to.
        context.setFieldGroup(List.of(field("name", "string"), field("amount", "number"), field("order_date", "date")));
        CalculationField doubled = new CalculationField();
        doubled.setName("doubled");
        doubled.setOperation("[amount] * 2");
        // doubled is the calculated field that FORMULA references as [doubled].
        context.setCalculationGroup(List.of(doubled));

        CommonSqlEngine engine = new CommonSqlEngine(database);
        engine.setNeedPreEvaluation(preEvaluation);
        engine.setLimit(1000);
        new SqlEngineAdapter(engine, engine);

        ColField dimension = select("name", "dim", "name");
        // Any non-empty groupBy value puts the field into the GROUP BY.
        dimension.setGroupBy("groupby");
        ColField measure = select("total", "custom", formula);
        measure.setSubType("number");
        ColField filter = new ColField();
        filter.setHash("name");
        filter.setAlias("name");
        filter.setFilter("IN([name],'a','bb')");
        return SQLGenerator.builder()
                .selects(List.of(dimension, measure))
                .filters(new ArrayList<>(List.of(filter)))
                .context(context)
                .database(database)
                .engine(engine)
                .build();
    }

    private static ColField field(String name, String type) {
        ColField field = new ColField();
        field.setAttribute("zx_orders");
        field.setAlias(name);
        field.setType(type);
        field.setHash(name);
        return field;
    }

    private static ColField select(String alias, String type, String operation) {
        ColField field = new ColField();
        field.setAttribute(alias);
        field.setHash(alias);
        field.setAlias(alias);
        field.setIsVisible(true);
        field.setType(type);
        field.setOperation(operation);
        return field;
    }
}
