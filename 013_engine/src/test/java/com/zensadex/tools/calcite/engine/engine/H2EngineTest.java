/*
 * Tests H2Engine and EngineFactory. H2Engine works over a temp_data table filled by DataLoader:
 * aggregate formulas run as SQL in H2, and other formulas use the first row. EngineFactory creates
 * an engine that has no data.
 */
package com.zensadex.tools.calcite.engine.engine;

import com.zensadex.tools.calcite.engine.data.DataLoader;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class H2EngineTest {

    private static Map<String, Object> row(double price, int qty) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("PRICE", price);
        row.put("QTY", qty);
        return row;
    }

    @Test
    void aggregationsRunInH2AndOtherFormulasOnTheFirstRow() throws Exception {
        Connection conn = DriverManager.getConnection("jdbc:h2:mem:zx_test_013_engine");
        conn.createStatement().execute("CREATE TABLE temp_data (PRICE DOUBLE, QTY INT)");
        // Two rows are loaded: PRICE 2.5 and 1.5, QTY 4 and 2.
        new DataLoader().loadToH2(conn, List.of(row(2.5, 4), row(1.5, 2)), "temp_data");

        CalculationEngine engine = new H2Engine(conn);
        assertEquals(4.0, ((Number) engine.evaluate("SUM(PRICE)")).doubleValue());
        // AVG(QTY) is (4 + 2) / 2 = 3, so 3.0 after the multiplication.
        assertEquals(3.0, ((Number) engine.evaluate("AVG(QTY) * 1.0")).doubleValue());
        // Without an aggregate only the first row counts: 2.5 * 4 = 10, not the 13 that a sum over
        // both rows would give.
        assertEquals(10.0, ((Number) engine.evaluate("PRICE * QTY")).doubleValue());
        engine.close();
    }

    @Test
    void factoryMakesAnH2EngineWithoutData() throws Exception {
        CalculationEngine engine = EngineFactory.createEngine("H2");
        assertEquals(9, engine.evaluate("(1 + 2) * 3"));
        assertEquals(true, engine.evaluate("2 > 1 && !(1 == 2)"));
        // An unknown engine name throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> EngineFactory.createEngine("oracle"));
    }
}
