/*
 * Date units whose constant names are lowercase, which asList returns as strings.
 */
package com.zensadex.tools.calcite.engine.sql.fun;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public enum DatePart {
    year,
    quarter,
    month,
    week,
    day,
    hour,
    minute,
    second;

    /**
     * Builds a list of the eight names in declaration order, from "year" through "second".
     */
    public static List<String> asList() {
        final DatePart[] d = DatePart.values();
        return Arrays.stream(d).map(Enum::name).collect(Collectors.toList());
    }
}
