/*
 * Ten aggregate names, in the same order that SqlFunction.AGGREGATION_FUNCTIONS begins with.
 */
package com.zensadex.tools.calcite.engine.sql.fun;

public enum Aggregation {
    SUM,
    AVG,
    MAX,
    MIN,
    COUNT,
    COUNTD,
    STDDEV_POP,
    STDDEV_SAMP,
    VAR_POP,
    VAR_SAMP
}
