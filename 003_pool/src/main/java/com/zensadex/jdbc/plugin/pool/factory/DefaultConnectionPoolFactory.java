package com.zensadex.jdbc.plugin.pool.factory;

import com.zensadex.jdbc.plugin.pool.api.ConnectionPoolFactory;
import com.zensadex.jdbc.plugin.pool.api.DataSourceAdapter;
import com.zensadex.jdbc.plugin.pool.exception.PoolException;
import com.zensadex.jdbc.plugin.pool.handler.DbVersionDetector;
import com.zensadex.jdbc.plugin.pool.model.AutoAdaptDbDriverInfo;
import com.zensadex.jdbc.plugin.pool.model.BaseConnectionInfo;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Keeps one HikariDataSource per datasource, built by the adapter of its type on the first
 * getConnection and reused after. A datasource without a version is first opened with the
 * adapter's default driver, DbVersionDetector reads the server version, and the pool then uses
 * the driver for that version.
 */
public final class DefaultConnectionPoolFactory implements ConnectionPoolFactory {

    private static final DefaultConnectionPoolFactory INSTANCE = new DefaultConnectionPoolFactory();

    // 连接池缓存，键为数据源的类型、地址、库、用户及密码与连接配置的哈希
    private final Map<String, HikariDataSource> pools = new ConcurrentHashMap<>();

    private DefaultConnectionPoolFactory() {
    }

    public static DefaultConnectionPoolFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public Connection getConnection(BaseConnectionInfo info) throws PoolException {
        Connection connection = null;
        try {
            DataSourceAdapter adapter = DataSourceAdapterFactory.getAdapter(info.getDbType());
            connection = pools.computeIfAbsent(poolKey(info), key -> createPool(adapter, info)).getConnection();
            adapter.checkAndSetTimezone(connection);
            return connection;
        } catch (Exception e) {
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ignore) {
                    // 已在处理原始异常
                }
            }
            throw toPoolException(e);
        }
    }

    /**
     * Builds a data source for the info; HikariDataSource opens a first connection as it starts,
     * so a data source returned has connected. A blank version or driver class is taken from the
     * adapter's automatic adaptation. The caller closes the data source.
     */
    @Override
    public HikariDataSource testConnection(BaseConnectionInfo info) throws PoolException {
        try {
            DataSourceAdapter adapter = DataSourceAdapterFactory.getAdapter(info.getDbType());
            if (StringUtils.isBlank(info.getVersion())) {
                AutoAdaptDbDriverInfo adapted = adapter.autoAdaptDbDriver(info);
                info.setVersion(adapted.getVersion());
                info.setDriverClassName(adapted.getDriverClassName());
            }
            if (StringUtils.isBlank(info.getDriverClassName())) {
                info.setDriverClassName(adapter.getDriver(info.getDbType(), info.getVersion()));
            }
            return adapter.createDataSource(info);
        } catch (Exception e) {
            throw toPoolException(e);
        }
    }

    private HikariDataSource createPool(DataSourceAdapter adapter, BaseConnectionInfo info) {
        if (StringUtils.isBlank(info.getVersion())) {
            String serverVersion;
            try {
                serverVersion = DbVersionDetector.getVersion(info);
            } catch (Exception e) {
                throw toPoolException(e);
            }
            if (StringUtils.isNotBlank(serverVersion)) {
                info.setVersion(serverVersion);
                info.setDriverClassName(adapter.getDriver(info.getDbType(), serverVersion));
            }
        }
        return testConnection(info);
    }

    private static String poolKey(BaseConnectionInfo info) {
        return String.join("|", String.valueOf(info.getDbType()), info.getHost(), String.valueOf(info.getPort()),
                info.getDatabase(), info.getSchema(), info.getUsername(),
                String.valueOf(Objects.hash(info.getPassword(), info.getSslConfig(), info.getConnectRecipe())));
    }

    private static PoolException toPoolException(Exception e) {
        return e instanceof PoolException poolException ? poolException : new PoolException(e.getMessage(), e);
    }
}
