/*
 * Reflows a CREATE TABLE statement in one character pass: a parenthesis depth counter and the open
 * quote character decide which commas and parentheses at depth one become indented line breaks.
 */
package com.zensadex.jdbc.plugin.common.utils;

/**
 * SQL 格式化工具
 */
public final class SqlFormatUtils {

    private SqlFormatUtils() {
    }

    /**
     * 格式化建表语句：最外层括号内的每个定义各占一行并缩进两格，右括号另起一行；
     * 嵌套括号（如 DECIMAL(10,2)）与引号内的内容保持原样，括号外的内容（如 ENGINE=InnoDB）不变
     *
     * @param ddl 建表语句
     * @return 格式化后的建表语句，null 返回 null
     */
    public static String formatDdl(String ddl) {
        if (ddl == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int depth = 0;
        // 0 means outside quotes; inside, only the same quote character ends the run, so a
        // backtick inside '...' is copied as is.
        char quote = 0;
        boolean lineStart = false;
        for (char c : ddl.trim().toCharArray()) {
            // After an inserted break the input's own spaces are skipped, so ', `v`' becomes a
            // break plus exactly two spaces of indent.
            if (lineStart && Character.isWhitespace(c)) {
                continue;
            }
            lineStart = false;
            if (quote != 0) {
                quote = c == quote ? 0 : quote;
                sb.append(c);
            } else if (c == '\'' || c == '"' || c == '`') {
                quote = c;
                sb.append(c);
            } else if (c == '(' && ++depth == 1) {
                sb.append("(\n  ");
                lineStart = true;
            } else if (c == ')' && depth-- == 1) {
                sb.append("\n)");
            } else if (c == ',' && depth == 1) {
                sb.append(",\n  ");
                lineStart = true;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
