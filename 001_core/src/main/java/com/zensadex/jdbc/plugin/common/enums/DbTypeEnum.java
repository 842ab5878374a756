/*
 * Lists the supported data source types. Each value is the same as its constant name, so
 * valueOf(getValue()) always returns the same constant. The value is the key used to pick the SQL
 * dialect and to match plugin IDs, so renaming a constant or changing its value breaks those
 * lookups.
 */
package com.zensadex.jdbc.plugin.common.enums;

/**
 * 数据源类型。value 与常量名相同，SQL 方言按 value 取得对应的方言，插件按 value 匹配插件 ID
 */
public enum DbTypeEnum {
    MYSQL("MYSQL"),
    MARIADB("MARIADB"),
    POSTGRESQL("POSTGRESQL"),
    SQLSERVER("SQLSERVER"),
    ORACLE("ORACLE"),
    DM("DM"),
    KINGBASE("KINGBASE"),
    DORIS("DORIS"),
    SELECTDB("SELECTDB"),
    STARROCKS("STARROCKS"),
    TIDB("TIDB"),
    TIMESCALEDB("TIMESCALEDB"),
    POLARMYSQL("POLARMYSQL"),
    POLARPOSTGRESQL("POLARPOSTGRESQL"),
    POLARX("POLARX"),
    TDSQLA("TDSQLA"),
    TDSQLC("TDSQLC"),
    TDSQLMYSQL("TDSQLMYSQL"),
    TDSQLPOSTGRESQL("TDSQLPOSTGRESQL"),
    AMAZONMYSQL("AMAZONMYSQL"),
    AMAZONPOSTGRESQL("AMAZONPOSTGRESQL"),
    DUCKDB("DUCKDB"),
    IBMDB2("IBMDB2"),
    CLICKHOUSE("CLICKHOUSE"),
    TDENGINE("TDENGINE"),
    IOTDB("IOTDB"),
    SQLITE("SQLITE");

    private final String value;

    DbTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
