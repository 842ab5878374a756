package com.zensadex.jdbc.plugin.pool.adapter.tdsql.c;

import com.zensadex.jdbc.plugin.pool.adapter.tdsql.mysql.TdsqlMySqlAdapter;

/**
 * Adapter for TDSQL-C, which is MySQL-based: it connects as the TDSQL MySQL adapter does, with
 * the MySQL driver, URL, SSL properties and time zone handling.
 */
public class TdsqlcAdapter extends TdsqlMySqlAdapter {
}
