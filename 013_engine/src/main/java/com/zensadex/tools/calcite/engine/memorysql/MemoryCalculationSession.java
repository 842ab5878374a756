/*
 * Gives one caller an isolated in-memory SQL calculator for the life of a session. A unique id is
 * generated and used to obtain a calculator from MemorySqlCalculatorManager. Queries and table
 * loads go to that calculator, and close hands the id back so the manager closes it;
 * try-with-resources fits this lifecycle.
 */
package com.zensadex.tools.calcite.engine.memorysql;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

public class MemoryCalculationSession implements AutoCloseable {

    private final OptimizedMemorySqlCalculator calculator;
    private final String sessionId;

    public MemoryCalculationSession() {
        // Current milliseconds plus the first 8 characters of a random UUID keep ids distinct even
        // for sessions created in the same millisecond.
        this.sessionId = "session_" + System.currentTimeMillis() + "_" +
                UUID.randomUUID().toString().substring(0, 8);
        this.calculator = MemorySqlCalculatorManager.getInstance(sessionId);
    }

    public List<List<Object>> executeCalculation(String sql) throws SQLException {
        return calculator.query(sql);
    }

    public List<LinkedHashMap<String, Object>> executeCalculationMapResult(String sql) throws SQLException {
        return calculator.queryMapResult(sql);
    }

    public void loadData(MemoryTable table, List<List<Object>> data) throws SQLException {
        calculator.createTableWithData(table, data);
    }

    @Override
    public void close() {
        // After this the calculator is removed and closed, so the session should not be used
        // again.
        MemorySqlCalculatorManager.releaseInstance(sessionId);
    }

}
