/*
 * Oracle dialect that parses a version string once, passes the string and its first number into
 * the Calcite Context, and keeps the number for supportsOffsetFetch.
 */
package com.zensadex.tools.calcite.dialect;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.calcite.sql.SqlNode;
import org.apache.calcite.sql.SqlWriter;

/**
 * 按数据库版本生成的 Oracle 方言，标识符加引号、不转义。
 * 主版本号交给 Calcite（如 23 起支持布尔值）；12 之前没有 OFFSET/FETCH，由 OracleRelToSqlConverter 改用 ROWNUM 分页。
 */
public class VersionAwareOracleSqlDialect extends NoEscapedOracleSqlDialect {

    private static final Pattern MAJOR_VERSION = Pattern.compile("(\\d+)");

    private final int majorVersion;

    public VersionAwareOracleSqlDialect(Context context, String databaseVersion) {
        // Parsing sits in the this(...) argument because nothing may run before the delegated
        // constructor; the one parsed value feeds both the Context and the field.
        this(context, parseMajorVersion(databaseVersion), databaseVersion);
    }

    private VersionAwareOracleSqlDialect(Context context, int majorVersion, String databaseVersion) {
        super(context.withDatabaseVersion(databaseVersion).withDatabaseMajorVersion(majorVersion));
        this.majorVersion = majorVersion;
    }

    /**
     * 取版本串中的第一个数字作为主版本号，如 "19.3.0.0.0" 为 19；没有数字时为 -1（未知）
     */
    private static int parseMajorVersion(String databaseVersion) {
        // Pattern.matcher throws on null, so a version string is required.
        Matcher matcher = MAJOR_VERSION.matcher(databaseVersion);
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : -1;
    }

    @Override
    public boolean supportsOffsetFetch() {
        // Unknown (-1) counts as supported; "11.2.0.4.0" gives 11 and therefore false, while
        // "19.3.0.0.0" gives true.
        return majorVersion < 0 || majorVersion >= 12;
    }

    /**
     * 不支持 OFFSET/FETCH 的 Oracle 到这里时分页已改写为 ROWNUM，其余（含同用此方言的达梦）按标准语法输出
     */
    @Override
    public void unparseOffsetFetch(SqlWriter writer, SqlNode offset, SqlNode fetch) {
        unparseFetchUsingAnsi(writer, offset, fetch);
    }
}
