/*
 * Maps one row, a list of column values, to a T.
 */
package com.zensadex.jdbc.plugin.core.api;

import java.util.List;

@FunctionalInterface
public interface JdbcQueryRowMapper<T> {
    T mapRow(List<Object> row);
}
