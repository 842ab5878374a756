package com.zensadex.tools.calcite.dialect;

import org.apache.calcite.sql.dialect.PostgresqlSqlDialect;

/**
 * Postgresql 方言，标识符原样输出、不加引号
 */
public class NoEscapedPostgresqlSqlDialect extends PostgresqlSqlDialect {

    public NoEscapedPostgresqlSqlDialect(Context context) {
        super(context);
    }

    @Override
    public StringBuilder quoteIdentifier(StringBuilder buf, String val) {
        return buf.append(val);
    }
}
