/*
 * PostgreSQL dialect from Calcite whose sole change is how quoteIdentifier writes names.
 */
package com.zensadex.tools.calcite.dialect;

import org.apache.calcite.sql.dialect.PostgresqlSqlDialect;

/**
 * Postgresql 方言，标识符按库的引号包裹，名称内的引号不转义
 */
public class NoEscapedPostgresqlSqlDialect extends PostgresqlSqlDialect {

    public NoEscapedPostgresqlSqlDialect(Context context) {
        super(context);
    }

    @Override
    public StringBuilder quoteIdentifier(StringBuilder buf, String val) {
        // Appends into the caller's builder rather than creating a new one, so the result is that
        // same builder.
        return buf.append(identifierQuoteString).append(val).append(identifierEndQuoteString);
    }
}
