package com.zensadex.jdbc.plugin.pool.adapter.tdsql.a;

import com.zensadex.jdbc.plugin.pool.adapter.tdsql.postgresql.TdsqlPostgresqlAdapter;

/**
 * Adapter for TDSQL-A, which is PostgreSQL-based: it connects as the TDSQL PostgreSQL adapter
 * does, with the PostgreSQL driver, URL, SSL properties and time zone handling.
 */
public class TdsqlaAdapter extends TdsqlPostgresqlAdapter {
}
