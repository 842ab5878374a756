/*
 * Contract for an engine that evaluates one expression and releases its resources.
 */
package com.zensadex.tools.calcite.engine.engine;

import java.sql.SQLException;

public interface CalculationEngine {
    Object evaluate(String expression) throws Exception;
    void close() throws SQLException;
}
