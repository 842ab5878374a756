/*
 * Reserves the zensadex.sql-execute key prefix; the class declares no fields, so nothing is bound
 * under it.
 */
package com.zensadex.server.va.props;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Bound from keys under "zensadex.sql-execute".
 */
@ConfigurationProperties(SqlExecuteProperties.PREFIX)
public class SqlExecuteProperties {

    public static final String PREFIX = "zensadex.sql-execute";
}
