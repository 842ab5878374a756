/*
 * Calcite's Db2 dialect, altered only in how identifiers are quoted.
 */
package com.zensadex.tools.calcite.dialect;

import org.apache.calcite.sql.dialect.Db2SqlDialect;

/**
 * Db2 方言，标识符按库的引号包裹，名称内的引号不转义
 */
public class NoEscapedDb2SqlDialect extends Db2SqlDialect {

    public NoEscapedDb2SqlDialect(Context context) {
        super(context);
    }

    @Override
    public StringBuilder quoteIdentifier(StringBuilder buf, String val) {
        // Writes the open quote, the raw name and the close quote, then returns the same builder
        // for chaining.
        return buf.append(identifierQuoteString).append(val).append(identifierEndQuoteString);
    }
}
