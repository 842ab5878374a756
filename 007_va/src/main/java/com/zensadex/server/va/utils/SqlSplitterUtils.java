/*
 * Strips comments and trailing semicolons from SQL text. removeComments makes a single
 * left-to-right scan that copies quoted runs untouched and drops line and block comments, and
 * removeTrailingSemicolons trims the end with one regex.
 */
package com.zensadex.server.va.utils;

/**
 * SQL 文本处理：去掉注释、去掉末尾的分号
 */
public final class SqlSplitterUtils {

    private SqlSplitterUtils() {
    }

    /**
     * 去掉 SQL 中的注释（-- 与 # 行注释、块注释），引号（'、"、`）内的文本原样保留；
     * 行注释保留其换行，块注释换为一个空格
     *
     * @param sql SQL
     * @return 不含注释的 SQL，sql 为 null 时返回 null
     */
    public static String removeComments(String sql) {
        if (sql == null) {
            return null;
        }
        StringBuilder result = new StringBuilder(sql.length());
        int i = 0;
        while (i < sql.length()) {
            char c = sql.charAt(i);
            if (c == '\'' || c == '"' || c == '`') {
                int end = i + 1;
                while (end < sql.length() && sql.charAt(end) != c) {
                    // A backslash skips the next character only inside single quotes, so 'it\'s'
                    // stays one run; double-quoted and backtick runs end at the next matching
                    // quote.
                    if (c == '\'' && sql.charAt(end) == '\\') {
                        end++;
                    }
                    end++;
                }
                end = Math.min(end + 1, sql.length());
                result.append(sql, i, end);
                i = end;
            } else if (c == '#' || sql.startsWith("--", i)) {
                // The scan stops before the newline, and the next pass copies it, so lines stay
                // apart; with no newline the rest of the text is dropped. Any "--" counts, with or
                // without a following space.
                int end = sql.indexOf('\n', i);
                i = end < 0 ? sql.length() : end;
            } else if (sql.startsWith("/*", i)) {
                int end = sql.indexOf("*/", i + 2);
                i = end < 0 ? sql.length() : end + 2;
                result.append(' ');
            } else {
                result.append(c);
                i++;
            }
        }
        return result.toString().trim();
    }

    /**
     * 去掉 SQL 末尾的分号及其间的空白
     *
     * @param sql SQL
     * @return 末尾无分号的 SQL，sql 为 null 时返回 null
     */
    public static String removeTrailingSemicolons(String sql) {
        // The regex matches the run of whitespace and semicolons at the very end, so "select 1 ;
        // ;\n" becomes "select 1", while semicolons earlier in the text are kept.
        return sql == null ? null : sql.replaceAll("[\\s;]+$", "");
    }
}
