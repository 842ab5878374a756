package com.zensadex.jdbc.plugin.pool.factory;

import com.zensadex.jdbc.plugin.common.enums.DbTypeEnum;
import com.zensadex.jdbc.plugin.pool.adapter.amazon.mysql.AmazonMySqlAdapter;
import com.zensadex.jdbc.plugin.pool.adapter.amazon.postgresql.AmazonPostgresqlAdapter;
import com.zensadex.jdbc.plugin.pool.adapter.clickhouse.ClickHouseAdapter;
import com.zensadex.jdbc.plugin.pool.adapter.dameng.DamengAdapter;
import com.zensadex.jdbc.plugin.pool.adapter.db2.Db2Adapter;
import com.zensadex.jdbc.plugin.pool.adapter.doris.DorisAdapter;
import com.zensadex.jdbc.plugin.pool.adapter.duckdb.DuckDbAdapter;
import com.zensadex.jdbc.plugin.pool.adapter.iotdb.IotDbAdapter;
import com.zensadex.jdbc.plugin.pool.adapter.kingbase.KingBaseAdapter;
import com.zensadex.jdbc.plugin.pool.adapter.mariadb.MariaDbAdapter;
import com.zensadex.jdbc.plugin.pool.adapter.mysql.MySqlAdapter;
import com.zensadex.jdbc.plugin.pool.adapter.oracle.OracleAdapter;
import com.zensadex.jdbc.plugin.pool.adapter.polar.mysql.PolarMySqlAdapter;
import com.zensadex.jdbc.plugin.pool.adapter.polar.postgresql.PolarPostgresqlAdapter;
import com.zensadex.jdbc.plugin.pool.adapter.polar.x.PolarxAdapter;
import com.zensadex.jdbc.plugin.pool.adapter.postgresql.PostgresqlAdapter;
import com.zensadex.jdbc.plugin.pool.adapter.selectdb.SelectDbAdapter;
import com.zensadex.jdbc.plugin.pool.adapter.sqlserver.SqlServerAdapter;
import com.zensadex.jdbc.plugin.pool.adapter.starrocks.StarRocksAdapter;
import com.zensadex.jdbc.plugin.pool.adapter.tdengine.TDengineAdapter;
import com.zensadex.jdbc.plugin.pool.adapter.tdsql.a.TdsqlaAdapter;
import com.zensadex.jdbc.plugin.pool.adapter.tdsql.c.TdsqlcAdapter;
import com.zensadex.jdbc.plugin.pool.adapter.tdsql.mysql.TdsqlMySqlAdapter;
import com.zensadex.jdbc.plugin.pool.adapter.tdsql.postgresql.TdsqlPostgresqlAdapter;
import com.zensadex.jdbc.plugin.pool.adapter.tidb.TiDbAdapter;
import com.zensadex.jdbc.plugin.pool.adapter.timescaledb.TimescaleDbAdapter;
import com.zensadex.jdbc.plugin.pool.api.DataSourceAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Static registry from database type to one shared adapter instance. All adapters are built
 * eagerly when the class is first loaded. If any adapter constructor throws, class initialization
 * fails with ExceptionInInitializerError, and the factory becomes unusable for every type, not
 * just that one.
 */
public final class DataSourceAdapterFactory {

    /**
     * Written only in the static block and never modified afterwards. Class initialization
     * publishes it to all threads, so reads in getAdapter need no locking.
     */
    private static final Map<DbTypeEnum, DataSourceAdapter> ADAPTERS = new HashMap<>();

    static {
        // Each key must appear once; a second put for the same enum value silently replaces the
        // earlier adapter. Enum values without an entry are rejected by getAdapter.
        ADAPTERS.put(DbTypeEnum.MYSQL, new MySqlAdapter());
        ADAPTERS.put(DbTypeEnum.POSTGRESQL, new PostgresqlAdapter());
        ADAPTERS.put(DbTypeEnum.SQLSERVER, new SqlServerAdapter());
        ADAPTERS.put(DbTypeEnum.ORACLE, new OracleAdapter());
        ADAPTERS.put(DbTypeEnum.DORIS, new DorisAdapter());
        ADAPTERS.put(DbTypeEnum.MARIADB, new MariaDbAdapter());
        ADAPTERS.put(DbTypeEnum.SELECTDB, new SelectDbAdapter());
        ADAPTERS.put(DbTypeEnum.STARROCKS, new StarRocksAdapter());
        ADAPTERS.put(DbTypeEnum.TIDB, new TiDbAdapter());
        ADAPTERS.put(DbTypeEnum.DM, new DamengAdapter());
        ADAPTERS.put(DbTypeEnum.KINGBASE, new KingBaseAdapter());
        ADAPTERS.put(DbTypeEnum.TIMESCALEDB, new TimescaleDbAdapter());
        ADAPTERS.put(DbTypeEnum.POLARMYSQL, new PolarMySqlAdapter());
        ADAPTERS.put(DbTypeEnum.POLARPOSTGRESQL, new PolarPostgresqlAdapter());
        ADAPTERS.put(DbTypeEnum.POLARX, new PolarxAdapter());
        ADAPTERS.put(DbTypeEnum.TDSQLA, new TdsqlaAdapter());
        ADAPTERS.put(DbTypeEnum.TDSQLC, new TdsqlcAdapter());
        ADAPTERS.put(DbTypeEnum.TDSQLMYSQL, new TdsqlMySqlAdapter());
        ADAPTERS.put(DbTypeEnum.TDSQLPOSTGRESQL, new TdsqlPostgresqlAdapter());
        ADAPTERS.put(DbTypeEnum.AMAZONMYSQL, new AmazonMySqlAdapter());
        ADAPTERS.put(DbTypeEnum.AMAZONPOSTGRESQL, new AmazonPostgresqlAdapter());
        ADAPTERS.put(DbTypeEnum.DUCKDB, new DuckDbAdapter());
        ADAPTERS.put(DbTypeEnum.IBMDB2, new Db2Adapter());
        ADAPTERS.put(DbTypeEnum.CLICKHOUSE, new ClickHouseAdapter());
        ADAPTERS.put(DbTypeEnum.TDENGINE, new TDengineAdapter());
        ADAPTERS.put(DbTypeEnum.IOTDB, new IotDbAdapter());
    }

    /**
     * Retrieves a data source adapter based on the specified database type.
     * This method attempts to retrieve the corresponding data source adapter by looking up the provided database type enum.
     * If the adapter for the specified database type is not found, it throws an {@code IllegalArgumentException} with a message
     * indicating that the data source type is not supported.
     *
     * @param dbType The type of the database as an enum value.
     * @return The {@code DataSourceAdapter} for the specified database type.
     * @throws IllegalArgumentException If the specified database type is not supported, an exception is thrown.
     */
    public static DataSourceAdapter getAdapter(DbTypeEnum dbType) {
        // A null dbType also ends up here. HashMap allows a null key lookup and returns null, so
        // the error message reads "Unsupported data source type: null".
        DataSourceAdapter adapter = ADAPTERS.get(dbType);

        if (adapter == null) {
            throw new IllegalArgumentException("Unsupported data source type: " + dbType);
        }

        return adapter;
    }

    /**
     * Private constructor to prevent instantiation.
     * This is a utility class that only contains static members and therefore should not be instantiated.
     *
     */
    private DataSourceAdapterFactory() {
        // Throwing here also blocks instantiation through reflection.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

}
