package com.zensadex.jdbc.plugin.pool.factory;

import com.alibaba.fastjson.JSONObject;
import com.zensadex.jdbc.plugin.common.enums.DbTypeEnum;
import com.zensadex.jdbc.plugin.pool.model.BaseConnectionInfo;
import com.zensadex.jdbc.plugin.pool.model.SslConfigInfo;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * URLs the adapters build for types with no server on this machine.
 */
class DataSourceAdapterFactoryTest {

    @Test
    void urlsCarryConnectOptionsAndSsl() {
        BaseConnectionInfo oracle = info(DbTypeEnum.ORACLE, 1521, "ORCL");
        oracle.setConnectRecipe(JSONObject.parseObject(
                "{\"oracleOptions\":{\"connectionType\":1,\"driverType\":1,\"serviceName\":\"ORCLPDB\"}}"));
        assertEquals("jdbc:oracle:thin:@//127.0.0.1:1521/ORCLPDB?oracle.net.ssl_cipher_suites=(SSL_RSA_WITH_AES_256_CBC_SHA)",
                DataSourceAdapterFactory.getAdapter(DbTypeEnum.ORACLE).getUrl(oracle));
        // Each TNS data source names its own TNS directory in its URL
        oracle.setConnectRecipe(JSONObject.parseObject(
                "{\"oracleOptions\":{\"connectionType\":3,\"driverType\":1,\"tnsAlias\":\"sales\",\"tnsAdmin\":\"/etc/tns\"}}"));
        assertEquals("jdbc:oracle:thin:@sales?TNS_ADMIN=/etc/tns&oracle.net.ssl_cipher_suites=(SSL_RSA_WITH_AES_256_CBC_SHA)",
                DataSourceAdapterFactory.getAdapter(DbTypeEnum.ORACLE).getUrl(oracle));

        BaseConnectionInfo sqlServer = info(DbTypeEnum.SQLSERVER, 1433, "master");
        sqlServer.setConnectRecipe(JSONObject.parseObject(
                "{\"sqlServerOptions\":{\"authMode\":1,\"instanceName\":\"SQLEXPRESS\"}}"));
        sqlServer.setRewriteBatchedStatements(true);
        assertEquals("jdbc:sqlserver://127.0.0.1\\SQLEXPRESS:1433;trustServerCertificate=false;integratedSecurity=false;"
                        + "user=sa;password=secret;databaseName=master;encrypt=true;sendStringParametersAsUnicode=false;selectMethod=cursor",
                DataSourceAdapterFactory.getAdapter(DbTypeEnum.SQLSERVER).getUrl(sqlServer));
        sqlServer.setPassword("se;cret");
        assertEquals("jdbc:sqlserver://127.0.0.1\\SQLEXPRESS:1433;trustServerCertificate=false;integratedSecurity=false;"
                        + "user=sa;password={se;cret};databaseName=master;encrypt=true;sendStringParametersAsUnicode=false;selectMethod=cursor",
                DataSourceAdapterFactory.getAdapter(DbTypeEnum.SQLSERVER).getUrl(sqlServer));

        BaseConnectionInfo db2 = info(DbTypeEnum.IBMDB2, 50000, "SAMPLE");
        db2.setConnectRecipe(new JSONObject());
        assertEquals("jdbc:db2://127.0.0.1:50000/SAMPLE:sslConnection=true;",
                DataSourceAdapterFactory.getAdapter(DbTypeEnum.IBMDB2).getUrl(db2));

        BaseConnectionInfo clickHouse = info(DbTypeEnum.CLICKHOUSE, 8123, "default");
        clickHouse.setVersion("20.3");
        assertEquals("jdbc:clickhouse://127.0.0.1:8123/default",
                DataSourceAdapterFactory.getAdapter(DbTypeEnum.CLICKHOUSE).getUrl(clickHouse));
    }

    private static BaseConnectionInfo info(DbTypeEnum dbType, int port, String database) {
        BaseConnectionInfo info = new BaseConnectionInfo();
        info.setDbType(dbType);
        info.setHost("127.0.0.1");
        info.setPort(port);
        info.setDatabase(database);
        info.setUsername("sa");
        info.setPassword("secret");
        SslConfigInfo ssl = new SslConfigInfo();
        ssl.setUseSSL(true);
        ssl.setRequireSSL(true);
        ssl.setVerifyServerCertificate(true);
        info.setSslConfig(ssl);
        return info;
    }
}
