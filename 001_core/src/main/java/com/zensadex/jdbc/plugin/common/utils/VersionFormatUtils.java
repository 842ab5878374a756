/*
 * Extracts a version number from a database version banner with regular expressions. Each public
 * method tries a vendor-specific pattern first and falls back to the first dotted number, and a
 * null banner or no match gives null. The class holds no state, so the methods can be called in
 * any order.
 */
package com.zensadex.jdbc.plugin.common.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 从数据库的版本查询结果（版本横幅）中取出版本号，取不到时返回 null
 */
public final class VersionFormatUtils {

    /**
     * 第一个数字版本号，如 15.4
     */
    private static final Pattern NUMBER = Pattern.compile("(\\d+(?:\\.\\d+)*)");

    /**
     * Oracle 横幅中的 Release 21.0.0.0.0
     */
    private static final Pattern ORACLE_RELEASE = Pattern.compile("Release\\s+(\\d+(?:\\.\\d+)*)");

    /**
     * SQL Server 横幅中的发行年份，如 Microsoft SQL Server 2022
     */
    private static final Pattern SQLSERVER_YEAR = Pattern.compile("SQL Server\\s+(\\d{4})");

    /**
     * 以 V 开头的版本号，如达梦的 V8.1.2.128、DB2 的 v11.5.8.0
     */
    private static final Pattern V_PREFIX = Pattern.compile("\\b[vV](\\d+(?:\\.\\d+)*)");

    /**
     * 人大金仓的 V008R006
     */
    private static final Pattern KINGBASE = Pattern.compile("V(\\d+)R(\\d+)");

    private VersionFormatUtils() {
    }

    /**
     * PostgreSQL 15.4 on x86_64-pc-linux-gnu ... 得 15.4
     */
    public static String formatPostgresVersion(String version) {
        return find(NUMBER, version);
    }

    /**
     * Oracle Database 21c Enterprise Edition Release 21.0.0.0.0 - Production 得 21.0.0.0.0
     */
    public static String formatOracleVersion(String version) {
        String release = find(ORACLE_RELEASE, version);
        // Without a Release token the first number is used, so 'Oracle Database 19c' gives 19;
        // SqlPageUtils reads the part before the first dot to pick the Oracle paging form.
        return release != null ? release : find(NUMBER, version);
    }

    /**
     * Microsoft SQL Server 2019 (RTM) - 15.0.2000.5 ... 得 2019
     */
    public static String formatSqlServerVersion(String version) {
        String year = find(SQLSERVER_YEAR, version);
        // The year wins over the build number: 'SQL Server 2019 (RTM) - 15.0.2000.5' gives 2019,
        // and a bare '2022' falls through to NUMBER unchanged.
        return year != null ? year : find(NUMBER, version);
    }

    /**
     * DM Database Server 64 V8 得 8
     */
    public static String formatDamengVersion(String version) {
        // The fallback alone would return 64 for 'DM Database Server 64 V8'; the word-boundary V
        // match yields 8.
        String prefixed = find(V_PREFIX, version);
        return prefixed != null ? prefixed : find(NUMBER, version);
    }

    /**
     * DB2 v11.5.8.0 得 11.5.8.0
     */
    public static String formatDb2Version(String version) {
        return formatDamengVersion(version);
    }

    /**
     * KingbaseES V008R006C008B0014 on x64 ... 得 8.6
     */
    public static String formatKingBaseVersion(String version) {
        if (version == null) {
            return null;
        }
        Matcher matcher = KINGBASE.matcher(version);
        if (matcher.find()) {
            // parseInt drops the leading zeros, so V008R006 gives 8 and 6, joined as 8.6.
            return Integer.parseInt(matcher.group(1)) + "." + Integer.parseInt(matcher.group(2));
        }
        return find(NUMBER, version);
    }

    private static String find(Pattern pattern, String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = pattern.matcher(text);
        return matcher.find() ? matcher.group(1) : null;
    }
}
