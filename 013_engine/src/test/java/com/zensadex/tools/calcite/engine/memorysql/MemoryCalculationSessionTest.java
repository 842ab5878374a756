/*
 * Tests MemoryCalculationSession, which loads a MemoryTable and its rows into an in-memory
 * database and runs SQL over them, returning rows as lists or as maps keyed by the selected names.
 * The first test writes the query with SQLGenerator and CommonSqlEngine for H2 before any session
 * exists, then runs it over the loaded rows. The other tests check two things: sessions loading
 * the same table name keep separate rows, and a null in the first row does not break the column
 * type.
 */
package com.zensadex.tools.calcite.engine.memorysql;

import com.zensadex.tools.calcite.engine.models.ColField;
import com.zensadex.tools.calcite.engine.sql.SQLGenerator;
import com.zensadex.tools.calcite.engine.sql.SqlQueryContext;
import com.zensadex.tools.calcite.engine.sql.engine.CommonSqlEngine;
import com.zensadex.tools.calcite.engine.sql.engine.SqlEngineAdapter;
import com.zensadex.tools.calcite.engine.sql.translation.SupportDatabase;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The chart path of the VA server: rows read from a datasource are loaded into a memory table and
 * the calculated fields are computed over it with SQL generated for H2.
 */
class MemoryCalculationSessionTest {

    /**
     * Attribute and hash are upper-cased while the alias keeps its case, so a reference such as
     * [amount] translates to AMOUNT and results come back under the lower-case alias.
     */
    private static ColField field(String name, String type, String operation) {
        ColField field = new ColField();
        field.setAttribute(name.toUpperCase());
        field.setHash(name.toUpperCase());
        field.setAlias(name);
        field.setType(type);
        field.setOperation(operation);
        return field;
    }

    @Test
    void calculatedFieldsAreComputedOverLoadedRows() throws Exception {
        MemoryTable table = new MemoryTable();
        table.setName("zx_sheet_013");
        table.setColumns(List.of(new MemoryColumn("name", "VARCHAR"), new MemoryColumn("amount", "DECIMAL(10,2)")));
        List<List<Object>> rows = List.of(
                List.of("a", new BigDecimal("10.5")), List.of("a", new BigDecimal("2")), List.of("b", new BigDecimal("4")));
        // The first data row becomes firstRow, whose values decide the column types over the
        // declared ones.
        table.setFirstRow(rows.getFirst());

        SqlQueryContext context = new SqlQueryContext();
        // The dataset is the loaded table itself, quoted with backticks.
        context.setDatasetSQL("`zx_sheet_013`");
        context.setFieldGroup(List.of(field("name", "string", null), field("amount", "number", null)));
        CommonSqlEngine engine = new CommonSqlEngine(SupportDatabase.H2);
        engine.setNeedPreEvaluation(false);
        new SqlEngineAdapter(engine, engine);
        ColField dimension = field("name", "dim", "NAME");
        // Any non-empty groupBy groups by name, and asc orders the groups so that a comes before
        // b.
        dimension.setGroupBy("groupby");
        dimension.setOrderBy("asc");
        // Group a gives (10.5 + 2) * 2 = 25.0 and group b gives 4 * 2 = 8.0.
        ColField measure = field("doubled", "custom", "SUM([amount]) * 2");
        measure.setSubType("number");
        String sql = SQLGenerator.builder().selects(List.of(dimension, measure)).filters(new ArrayList<>())
                .context(context).database(SupportDatabase.H2).engine(engine).build().generateSQL();

        MemoryTable empty = new MemoryTable();
        empty.setName("zx_empty_013");
        // This table never gets a firstRow, so its column type comes from the declared VARCHAR.
        empty.setColumns(List.of(new MemoryColumn("name", "VARCHAR")));
        try (MemoryCalculationSession session = new MemoryCalculationSession()) {
            session.loadData(table, rows);
            List<LinkedHashMap<String, Object>> data = session.executeCalculationMapResult(sql);
            assertEquals(2, data.size());
            assertEquals("a", data.get(0).get("name"));
            assertEquals(25.0, ((Number) data.get(0).get("doubled")).doubleValue());
            assertEquals(8.0, ((Number) data.get(1).get("doubled")).doubleValue());

            // A second table can be loaded into the same open session; with no rows it counts 0.
            session.loadData(empty, List.of());
            assertEquals(0L, ((Number) session.executeCalculation("SELECT COUNT(*) FROM `zx_empty_013`").getFirst().getFirst()).longValue());
        }
    }

    /**
     * rows must be non-empty, since its first element becomes firstRow.
     */
    private static MemoryTable sheet(List<List<Object>> rows, MemoryColumn... columns) {
        MemoryTable table = new MemoryTable();
        table.setName("zx_sheet_013");
        table.setColumns(List.of(columns));
        table.setFirstRow(rows.getFirst());
        return table;
    }

    @Test
    void sessionsLoadingTheSameTableKeepTheirOwnRows() throws Exception {
        List<List<Object>> one = List.of(List.of("a"));
        List<List<Object>> two = List.of(List.of("b"), List.of("c"));
        try (MemoryCalculationSession first = new MemoryCalculationSession();
             MemoryCalculationSession second = new MemoryCalculationSession()) {
            first.loadData(sheet(one, new MemoryColumn("name", "VARCHAR")), one);
            second.loadData(sheet(two, new MemoryColumn("name", "VARCHAR")), two);
            // The first session sees only its own row, not the two loaded by the second under the
            // same name; the query names the table in upper case.
            assertEquals(1L, ((Number) first.executeCalculation("SELECT COUNT(*) FROM `ZX_SHEET_013`").getFirst().getFirst()).longValue());
        }
    }

    @Test
    void aNullInTheFirstRowKeepsTheColumnTypeOfItsValues() throws Exception {
        // Arrays.asList is used because List.of rejects null elements; the nulls sit only in the
        // first row.
        List<List<Object>> rows = List.of(Arrays.asList("a", null, null),
                List.of("a", new BigDecimal("9"), Timestamp.valueOf("2024-01-05 10:00:00")),
                List.of("b", new BigDecimal("10"), Timestamp.valueOf("2024-01-06 10:00:00")));
        try (MemoryCalculationSession session = new MemoryCalculationSession()) {
            session.loadData(sheet(rows, new MemoryColumn("name", "VARCHAR"), new MemoryColumn("amount", "numeric"),
                    new MemoryColumn("sold_at", "timestamptz")), rows);
            // The sum over amount is 9 + 10 = 19 and the max is 10, with the null skipped.
            List<Object> row = session.executeCalculation("SELECT SUM(`amount`), MAX(`amount`) FROM `ZX_SHEET_013`").getFirst();
            assertEquals(19.0, ((Number) row.get(0)).doubleValue());
            assertEquals(10.0, ((Number) row.get(1)).doubleValue());
        }
    }
}
