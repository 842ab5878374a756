package com.zensadex.tools.calcite.engine.data;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The table temp_data that DataLoader fills and H2Engine aggregates over. Its first row, read when
 * asked, gives the variables of a non-aggregating formula: column label to value.
 */
public class DataTable {
    private static final String TABLE_NAME = "temp_data";

    private final Connection conn;

    public DataTable(Connection conn) {
        this.conn = conn;
    }

    /**
     * Without a connection or a row there are no variables.
     */
    public Map<String, Object> getVariables() throws SQLException {
        Map<String, Object> variables = new LinkedHashMap<>();
        if (conn == null) {
            return variables;
        }
        try (Statement stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery("SELECT * FROM " + TABLE_NAME)) {
            if (rs.next()) {
                ResultSetMetaData meta = rs.getMetaData();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    variables.put(meta.getColumnLabel(i), rs.getObject(i));
                }
            }
        }
        return variables;
    }
}
