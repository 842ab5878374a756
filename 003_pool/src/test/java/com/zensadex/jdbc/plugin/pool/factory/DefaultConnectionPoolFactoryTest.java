package com.zensadex.jdbc.plugin.pool.factory;

import com.alibaba.fastjson.JSONObject;
import com.zensadex.jdbc.plugin.common.enums.DbTypeEnum;
import com.zensadex.jdbc.plugin.pool.datasource.IsolatedDriverDataSource;
import com.zensadex.jdbc.plugin.pool.env.PropertySourceLoader;
import com.zensadex.jdbc.plugin.pool.exception.PoolException;
import com.zensadex.jdbc.plugin.pool.loader.IsolatedDriverClassLoader;
import com.zensadex.jdbc.plugin.pool.manage.IsolatedDriverManager;
import com.zensadex.jdbc.plugin.pool.model.BaseConnectionInfo;
import com.zensadex.jdbc.plugin.pool.model.DriverConfig;
import com.zensadex.jdbc.plugin.pool.model.JdbcPoolConfig;
import com.zensadex.jdbc.plugin.pool.model.SslConfigInfo;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Pooled connections as the server gets them, with the drivers the build copies to target/drivers:
 * MariaDB on 127.0.0.1:3306 stands in for the MySQL-protocol types, PostgreSQL on 127.0.0.1:5432
 * for the PostgreSQL ones.
 */
class DefaultConnectionPoolFactoryTest {

    private static final DefaultConnectionPoolFactory FACTORY = DefaultConnectionPoolFactory.getInstance();

    /**
     * Without a jar-url no pool is built and nothing is cached; then the jar-url is set as the
     * server sets it at start.
     */
    @BeforeAll
    static void noPoolWithoutJarUrl() {
        PoolException e = assertThrows(PoolException.class, () -> FACTORY.getConnection(info(DbTypeEnum.MYSQL)));
        assertEquals("Failed to load pool config!", e.getMessage());
        String jarUrl = new File("target/drivers").getAbsolutePath() + "%s";
        PropertySourceLoader.setCustomJdbcPoolConfig(new JdbcPoolConfig().setJdbcJarUrls(jarUrl));
    }

    @ParameterizedTest
    @EnumSource(value = DbTypeEnum.class, names = {"MARIADB", "MYSQL", "DORIS", "TDSQLC", "POSTGRESQL", "TDSQLA"})
    void connectsThroughIsolatedDriverWithDetectedVersion(DbTypeEnum dbType) throws SQLException {
        BaseConnectionInfo info = info(dbType);
        try (Connection connection = FACTORY.getConnection(info);
             Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery("SELECT VERSION()")) {
            assertInstanceOf(IsolatedDriverClassLoader.class,
                    connection.unwrap(Connection.class).getClass().getClassLoader());
            assertTrue(rs.next());
            assertEquals(rs.getString(1), info.getVersion());
        }
    }

    @Test
    void sameDatasourceReusesItsPoolAndSessionTimeZone() throws SQLException {
        Connection physical;
        try (Connection connection = FACTORY.getConnection(info(DbTypeEnum.POSTGRESQL))) {
            physical = connection.unwrap(Connection.class);
        }
        try (Connection connection = FACTORY.getConnection(info(DbTypeEnum.POSTGRESQL));
             Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery("SELECT current_setting('timezone')")) {
            assertSame(physical, connection.unwrap(Connection.class));
            assertTrue(rs.next());
            assertEquals("Asia/Shanghai", rs.getString(1));
        }
    }

    @Test
    void failuresAreReportedAsPoolException() throws Exception {
        BaseConnectionInfo wrongPassword = info(DbTypeEnum.MARIADB);
        wrongPassword.setPassword("wrong");
        PoolException e = assertThrows(PoolException.class, () -> FACTORY.testConnection(wrongPassword).close());
        assertTrue(e.getMessage().contains("Access denied"), e.getMessage());

        // No ClickHouse driver jar is in the folder
        BaseConnectionInfo clickHouse = info(DbTypeEnum.CLICKHOUSE);
        clickHouse.setPort(8123);
        e = assertThrows(PoolException.class, () -> FACTORY.getConnection(clickHouse));
        assertEquals("驱动版本不匹配或版本信息缺失", e.getMessage());

        // Nor a SQL Server one: the error names the type, not the URL with its password
        BaseConnectionInfo sqlServer = info(DbTypeEnum.SQLSERVER);
        sqlServer.setConnectRecipe(JSONObject.parseObject("{\"sqlServerOptions\":{\"authMode\":1}}"));
        e = assertThrows(PoolException.class, () -> FACTORY.getConnection(sqlServer));
        assertTrue(e.getMessage().endsWith("No JDBC driver loaded for sqlserver"), e.getMessage());
        // A driver that does not take the URL: the error names the type only, too
        Driver postgres = IsolatedDriverManager.loadDriver(new DriverConfig().setDriverType("rejecting").setVersion("1")
                .setJarPath(new File("target/drivers").listFiles((dir, name) -> name.startsWith("postgresql"))[0].getPath())
                .setDriverClassName("org.postgresql.Driver"));
        SQLException rejected = assertThrows(SQLException.class, () -> new IsolatedDriverDataSource(postgres,
                "jdbc:sqlserver://127.0.0.1:1433;user=sa;password=secret", null, null).getConnection());
        assertEquals("The driver does not accept the URL for sqlserver", rejected.getMessage());

        // The SSL properties reach the driver: it then asks for SSL, which this PostgreSQL lacks
        BaseConnectionInfo ssl = info(DbTypeEnum.POSTGRESQL);
        SslConfigInfo sslConfig = new SslConfigInfo();
        sslConfig.setUseSSL(true);
        sslConfig.setRequireSSL(false);
        ssl.setSslConfig(sslConfig);
        e = assertThrows(PoolException.class, () -> FACTORY.testConnection(ssl).close());
        assertTrue(e.getMessage().contains("SSL"), e.getMessage());
    }

    private static BaseConnectionInfo info(DbTypeEnum dbType) {
        boolean postgres = dbType == DbTypeEnum.POSTGRESQL || dbType == DbTypeEnum.TDSQLA;
        BaseConnectionInfo info = new BaseConnectionInfo();
        info.setDbType(dbType);
        info.setHost("127.0.0.1");
        info.setPort(postgres ? 5432 : 3306);
        info.setDatabase(postgres ? "zensadex" : null);
        info.setUsername("zensadex");
        info.setPassword("zensadex");
        return info;
    }
}
