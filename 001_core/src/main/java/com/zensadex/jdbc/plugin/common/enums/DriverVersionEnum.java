package com.zensadex.jdbc.plugin.common.enums;

/**
 * 驱动版本：JDBC URL 模板（主机、端口、数据库依次填入）与驱动 jar 路径模板。
 * jar 路径模板中的 %s 填入系统路径分隔符，拼在驱动目录（jar-url 配置）之后，
 * 文件名即 Maven Central 上该驱动构件的文件名。
 */
public enum DriverVersionEnum {
    MYSQL_5_7("jdbc:mysql://%s:%d/%s", "%smysql-connector-java-5.1.47.jar"),
    MYSQL_8_0("jdbc:mysql://%s:%d/%s", "%smysql-connector-j-8.4.0.jar"),
    /**
     * Both older MariaDB entries use the 5.1.47 MySQL connector, while MARIADB_10_10 moves to the
     * 8.4.0 connector.
     */
    MARIADB_5_5("jdbc:mysql://%s:%d/%s", "%smysql-connector-java-5.1.47.jar"),
    MARIADB_10_2("jdbc:mysql://%s:%d/%s", "%smysql-connector-java-5.1.47.jar"),
    MARIADB_10_10("jdbc:mysql://%s:%d/%s", "%smysql-connector-j-8.4.0.jar"),
    DORIS_2_1("jdbc:mysql://%s:%d/%s", "%smysql-connector-j-8.4.0.jar"),
    SELECTDB_2_1("jdbc:mysql://%s:%d/%s", "%smysql-connector-j-8.4.0.jar"),
    STARROCKS_3_5("jdbc:mysql://%s:%d/%s", "%smysql-connector-j-8.4.0.jar"),
    TIDB_8_5_2("jdbc:mysql://%s:%d/%s", "%smysql-connector-j-8.4.0.jar"),
    POLAR_MYSQL_8("jdbc:mysql://%s:%d/%s", "%smysql-connector-j-8.4.0.jar"),
    POLAR_X("jdbc:mysql://%s:%d/%s", "%smysql-connector-j-8.4.0.jar"),
    TDSQL_MYSQL_8("jdbc:mysql://%s:%d/%s", "%smysql-connector-j-8.4.0.jar"),
    AMAZON_MYSQL("jdbc:mysql://%s:%d/%s", "%smysql-connector-j-8.4.0.jar"),
    POSTGRESQL_9("jdbc:postgresql://%s:%d/%s", "%spostgresql-42.7.11.jar"),
    POSTGRESQL_11("jdbc:postgresql://%s:%d/%s", "%spostgresql-42.7.11.jar"),
    POSTGRESQL_12("jdbc:postgresql://%s:%d/%s", "%spostgresql-42.7.11.jar"),
    POSTGRESQL_13("jdbc:postgresql://%s:%d/%s", "%spostgresql-42.7.11.jar"),
    POSTGRESQL_15("jdbc:postgresql://%s:%d/%s", "%spostgresql-42.7.11.jar"),
    TIMESCALE_DB_17("jdbc:postgresql://%s:%d/%s", "%spostgresql-42.7.11.jar"),
    POLAR_POSTGRESQL("jdbc:postgresql://%s:%d/%s", "%spostgresql-42.7.11.jar"),
    AMAZON_POSTGRESQL("jdbc:postgresql://%s:%d/%s", "%spostgresql-42.7.11.jar"),
    KINGBASE_8("jdbc:kingbase8://%s:%d/%s", "%skingbase8-8.6.0.jar"),
    /**
     * The Oracle templates use the //host:port/service form, so the third argument is read as a
     * service name.
     */
    ORACLE_11("jdbc:oracle:thin:@//%s:%d/%s", "%sojdbc6-11.2.0.4.jar"),
    ORACLE_18("jdbc:oracle:thin:@//%s:%d/%s", "%sojdbc8-18.3.0.0.jar"),
    ORACLE_21("jdbc:oracle:thin:@//%s:%d/%s", "%sojdbc11-21.1.0.0.jar"),
    DAMENG_8("jdbc:dm://%s:%d/%s", "%sDmJdbcDriver18-8.1.3.140.jar"),
    /**
     * SQL Server passes the database as a databaseName property after a semicolon rather than as a
     * path segment.
     */
    SQLSERVER_2017("jdbc:sqlserver://%s:%d;databaseName=%s", "%smssql-jdbc-7.4.1.jre8.jar"),
    SQLSERVER_2019("jdbc:sqlserver://%s:%d;databaseName=%s", "%smssql-jdbc-9.4.1.jre8.jar"),
    SQLSERVER_2022("jdbc:sqlserver://%s:%d;databaseName=%s", "%smssql-jdbc-12.8.1.jre11.jar"),
    DB2_11_5("jdbc:db2://%s:%d/%s", "%sjcc-11.5.9.0.jar"),
    CLICKHOUSE_20_1("jdbc:clickhouse://%s:%d/%s", "%sclickhouse-jdbc-0.2.6.jar"),
    CLICKHOUSE_27("jdbc:clickhouse://%s:%d/%s", "%sclickhouse-jdbc-0.9.1.jar"),
    /**
     * DuckDB takes a single argument; any extra host, port or database arguments passed to
     * String.format are ignored.
     */
    DUCKDB_1_2("jdbc:duckdb:%s", "%sduckdb_jdbc-1.2.2.0.jar"),
    /**
     * IoTDB URLs contain only host and port; a database argument passed after them is ignored by
     * String.format.
     */
    IOTDB_1_0("jdbc:iotdb://%s:%d/", "%siotdb-jdbc-1.0.1.jar"),
    IOTDB_1_1("jdbc:iotdb://%s:%d/", "%siotdb-jdbc-1.1.2.jar"),
    IOTDB_1_2("jdbc:iotdb://%s:%d/", "%siotdb-jdbc-1.2.2.jar"),
    IOTDB_1_3("jdbc:iotdb://%s:%d/", "%siotdb-jdbc-1.3.3.jar"),
    IOTDB_2_0("jdbc:iotdb://%s:%d/", "%siotdb-jdbc-2.0.1.jar"),
    IOTDB_2_1("jdbc:iotdb://%s:%d/", "%siotdb-jdbc-2.0.3.jar"),
    IOTDB_2_2("jdbc:iotdb://%s:%d/", "%siotdb-jdbc-2.0.4.jar"),
    IOTDB_2_5("jdbc:iotdb://%s:%d/", "%siotdb-jdbc-2.0.5.jar"),
    /**
     * TDengine entries use the TAOS-RS scheme and the full host, port and database form.
     */
    TDENGINE_3_0_1("jdbc:TAOS-RS://%s:%d/%s", "%staos-jdbcdriver-3.0.1.jar"),
    TDENGINE_3_0_2("jdbc:TAOS-RS://%s:%d/%s", "%staos-jdbcdriver-3.0.2.jar");

    private final String url;
    private final String jarPath;

    DriverVersionEnum(String url, String jarPath) {
        this.url = url;
        this.jarPath = jarPath;
    }

    public String getUrl() {
        return url;
    }

    public String getJarPath() {
        return jarPath;
    }
}
