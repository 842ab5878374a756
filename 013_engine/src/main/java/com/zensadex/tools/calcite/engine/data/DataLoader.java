/*
 * Inserts rows of maps into a named table, issuing one prepared INSERT per row.
 */
package com.zensadex.tools.calcite.engine.data;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class DataLoader {
    /**
     * Placeholders and bound values both follow the row map's iteration order and are positional,
     * so that order must match the table's column order; a row with three entries yields "INSERT
     * INTO t VALUES (?, ?, ?)". An empty list executes nothing.
     */
    public void loadToH2(Connection conn, List<Map<String, Object>> data, String tableName) throws SQLException {
        StringBuilder sql = new StringBuilder("INSERT INTO ");
        sql.append(tableName).append(" VALUES (");
        for (Map<String, Object> row : data) {
            // one placeholder per column of the row
            StringBuilder rowSql = new StringBuilder(sql);
            for (int i = 0; i < row.size(); i++) {
                rowSql.append(i == 0 ? "?" : ", ?");
            }
            rowSql.append(")");
            // Each statement is closed before the next row is prepared.
            try (PreparedStatement pstmt = conn.prepareStatement(rowSql.toString())) {
                int idx = 1;
                for (Object value : row.values()) {
                    pstmt.setObject(idx++, value);
                }
                pstmt.executeUpdate();
            }
        }
    }
}
