/*
 * Thirteen table-calculation names, copied via name() into SqlFunction.TABLE_COMPUTED_FUNCTIONS.
 */
package com.zensadex.tools.calcite.engine.sql.fun;

public enum TableComputed {
    FIRST,
    LAST,
    INDEX,
    RANK,
    LOOKUP,
    SIZE,
    RANK_PERCENTILE,
    TOTAL,
    RUNNING_SUM,
    RUNNING_AVG,
    RUNNING_COUNT,
    RUNNING_MAX,
    RUNNING_MIN
}
