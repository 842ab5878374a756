/*
 * Names the 26 supported dialects; getByValue maps a template's dialect string to a constant by
 * exact value.
 */
package com.zensadex.tools.calcite.enums;

/**
 * SQL方言，value 与常量名相同（CalciteSqlGenerator 既按 value 也按名称查找）
 */
public enum DbDialectEnum {
    /**
     * Each constant has a same-named DbTypeConverterEnum constant, listed in the same order; keep
     * the two lists in step.
     */
    MYSQL("MYSQL"),
    MARIADB("MARIADB"),
    DORIS("DORIS"),
    SELECTDB("SELECTDB"),
    STARROCKS("STARROCKS"),
    TIDB("TIDB"),
    POLARMYSQL("POLARMYSQL"),
    POLARX("POLARX"),
    TDSQLMYSQL("TDSQLMYSQL"),
    TDSQLC("TDSQLC"),
    AMAZONMYSQL("AMAZONMYSQL"),
    TDENGINE("TDENGINE"),
    POSTGRESQL("POSTGRESQL"),
    KINGBASE("KINGBASE"),
    TIMESCALEDB("TIMESCALEDB"),
    POLARPOSTGRESQL("POLARPOSTGRESQL"),
    TDSQLA("TDSQLA"),
    TDSQLPOSTGRESQL("TDSQLPOSTGRESQL"),
    AMAZONPOSTGRESQL("AMAZONPOSTGRESQL"),
    DUCKDB("DUCKDB"),
    IOTDB("IOTDB"),
    ORACLE("ORACLE"),
    DM("DM"),
    SQLSERVER("SQLSERVER"),
    IBMDB2("IBMDB2"),
    CLICKHOUSE("CLICKHOUSE");

    final String value;

    DbDialectEnum(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * 未知值返回 null
     */
    public static DbDialectEnum getByValue(String value) {
        for (DbDialectEnum dialect : values()) {
            // Exact, case-sensitive match: "mysql" or "SQLITE" return null, and so does a null
            // argument.
            if (dialect.value.equals(value)) {
                return dialect;
            }
        }
        return null;
    }
}
