/*
 * Parses an expression and sends it down one of two paths. Text containing an AVG or SUM call
 * becomes a SELECT over the temp_data table on the held connection, and the first column of the
 * first row is returned. Any other expression goes to the JEXL evaluator, using the variables held
 * by the DataTable. close releases the connection.
 */
package com.zensadex.tools.calcite.engine.engine;

import com.zensadex.tools.calcite.engine.core.ExpressionEvaluator;
import com.zensadex.tools.calcite.engine.core.SqlParser;
import com.zensadex.tools.calcite.engine.data.DataTable;

import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.antlr.v4.runtime.tree.ParseTree;

public class H2Engine implements CalculationEngine {
    private Connection conn;
    private DataTable dataTable;
    private static URLClassLoader classLoader;

    public H2Engine(Connection conn) throws SQLException {
        this.conn = conn;
        this.dataTable = new DataTable(conn);
    }

    @Override
    public Object evaluate(String expression) throws Exception {
        SqlParser parser = new SqlParser(expression);
        ParseTree tree = parser.parse();
        // 根据表达式类型选择处理方式
        if (isAggregation(tree)) {
            return executeAggregation(tree);
        } else {
            // 通过ExpressionEvaluator处理非聚合表达式
            ExpressionEvaluator evaluator = new ExpressionEvaluator();
            // This path passes the original expression string, not the parse tree's text.
            return evaluator.evaluate(expression, dataTable.getVariables());
        }
    }

    /**
     * (?is) makes the match case-insensitive and lets . cross newlines. The lookbehind rejects a
     * preceding letter, digit or underscore, so "1+sum (x)" matches but "MYSUM(x)" does not.
     */
    private boolean isAggregation(ParseTree tree) {
        // 检测AVG/SUM聚合关键字
        return tree.getText().matches("(?is).*(?<![A-Za-z0-9_])(AVG|SUM)\\s*\\(.*");
    }

    private Object executeAggregation(ParseTree tree) throws SQLException {
        String text = tree.getText();
        // getText joins leaf texts and includes the EOF token's text when the rule matches EOF, so
        // a trailing "<EOF>" is removed. "SUM(x)<EOF>" becomes "SELECT SUM(x) FROM temp_data".
        text = text.replaceAll("<EOF>$", "").trim();
        String sql = "SELECT " + text + " FROM temp_data";
        try (Statement stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery(sql)) {
            if (rs.next()) {
                return rs.getObject(1);
            }
            // Returned when the query yields no rows.
            return null;
        }
    }

    @Override
    public void close() throws SQLException {
        if (conn != null) {
            conn.close();
        }
    }
}
