/*
 * Describes database products by code, display name and JDBC driver class. Two lookups resolve a
 * constant from a driver class or from a name. Both return null for blank input and default to
 * MYSQL when nothing matches.
 */
package com.zensadex.starter.common.enums;

import org.apache.commons.lang3.StringUtils;

/**
 * @description 数据库类型
 */
public enum DbTypeEnum {

    MYSQL("mysql", "mysql", "com.mysql.jdbc.Driver"),
    MYSQL5("mysql", "mysql", "com.mysql.jdbc.Driver"),
    MYSQL8("mysql", "mysql", "com.mysql.cj.jdbc.Driver"),
    TIDB("tidb", "TiDB", "com.mysql.cj.jdbc.Driver"),
    PG_SQL("postgresql", "postgresql", "org.postgresql.Driver"),
    ORACLE("oracle", "oracle", "oracle.jdbc.driver.OracleDriver"),
    ORACLE_NEW("oracle", "oracle", "oracle.driver.OracleDriver"),
    MS_SQL("sqlserver", "sqlserver", "com.microsoft.sqlserver.jdbc.SQLServerDriver"),
    MARIADB("mariadb", "mariadb", "org.mariadb.jdbc.Driver"),
    DM("dameng", "dameng", "dm.jdbc.driver.DmDriver"),
    KING_BASE("kingbase", "KingBase", "com.kingbase8.Driver");


    /**
     * 数据库代码
     */
    final String code;
    final String name;
    /**
     * Driver class name, compared case-sensitively by getDbTypeByDriverClassName.
     */
    final String dicverClassName;

    /**
     * Tests a fixed chain of constants in order. Only MYSQL, MYSQL8, PG_SQL, ORACLE, ORACLE_NEW,
     * MS_SQL, MARIADB and DM are tested, so TIDB, MYSQL5 and KING_BASE are never returned.
     */
    public static DbTypeEnum getDbTypeByDriverClassName(String driverClassName) {
        if (StringUtils.isBlank(driverClassName)) {
            return null;
        } else {
            // Order decides shared drivers. "com.mysql.cj.jdbc.Driver" reaches the MYSQL8 test
            // first, so it resolves to MYSQL8 and never to TIDB, while "com.mysql.jdbc.Driver"
            // resolves to MYSQL.
            if (driverClassName.equals(DbTypeEnum.MYSQL.getDicverClassName())) {
                return DbTypeEnum.MYSQL;
            } else if (driverClassName.equals(DbTypeEnum.MYSQL8.getDicverClassName())) {
                return DbTypeEnum.MYSQL8;
            } else if (driverClassName.equals(DbTypeEnum.PG_SQL.getDicverClassName())) {
                return DbTypeEnum.PG_SQL;
            } else if (driverClassName.equals(DbTypeEnum.ORACLE.getDicverClassName())) {
                return DbTypeEnum.ORACLE;
            } else if (driverClassName.equals(DbTypeEnum.ORACLE_NEW.getDicverClassName())) {
                return DbTypeEnum.ORACLE_NEW;
            } else if (driverClassName.equals(DbTypeEnum.MS_SQL.getDicverClassName())) {
                return DbTypeEnum.MS_SQL;
            } else if (driverClassName.equals(DbTypeEnum.MARIADB.getDicverClassName())) {
                return DbTypeEnum.MARIADB;
            } else if (driverClassName.equals(DbTypeEnum.DM.getDicverClassName())) {
                return DbTypeEnum.DM;
            }else {
                // Any unlisted driver falls back to MYSQL, for example "com.kingbase8.Driver".
                return DbTypeEnum.MYSQL;
            }
        }
    }

    /**
     * Matches the argument against each listed constant's name, ignoring case, in the same order
     * as the driver lookup. Blank input gives null and anything unmatched gives MYSQL.
     */
    public static DbTypeEnum getDbTypeByName(String databaseType) {
        if (StringUtils.isBlank(databaseType)) {
            return null;
        } else {
            // MYSQL is tested first and shares the name "mysql" with MYSQL8, so "MySQL" always
            // resolves to MYSQL. Likewise "oracle" always resolves to ORACLE rather than
            // ORACLE_NEW.
            if (databaseType.equalsIgnoreCase(DbTypeEnum.MYSQL.getName())) {
                return DbTypeEnum.MYSQL;
            } else if (databaseType.equalsIgnoreCase(DbTypeEnum.MYSQL8.getName())) {
                return DbTypeEnum.MYSQL8;
            } else if (databaseType.equalsIgnoreCase(DbTypeEnum.PG_SQL.getName())) {
                return DbTypeEnum.PG_SQL;
            } else if (databaseType.equalsIgnoreCase(DbTypeEnum.ORACLE.getName())) {
                return DbTypeEnum.ORACLE;
            } else if (databaseType.equalsIgnoreCase(DbTypeEnum.ORACLE_NEW.getName())) {
                return DbTypeEnum.ORACLE_NEW;
            } else if (databaseType.equalsIgnoreCase(DbTypeEnum.MS_SQL.getName())) {
                return DbTypeEnum.MS_SQL;
            } else if (databaseType.equalsIgnoreCase(DbTypeEnum.MARIADB.getName())) {
                return DbTypeEnum.MARIADB;
            } else if (databaseType.equalsIgnoreCase(DbTypeEnum.DM.getName())) {
                return DbTypeEnum.DM;
            }else {
                // Names that differ from the stored ones land here. For example, "postgres" gives
                // MYSQL because PG_SQL's name is "postgresql", and "TiDB" also gives MYSQL.
                return DbTypeEnum.MYSQL;
            }
        }
    }


    public String getCode() {
        return this.code;
    }

    public String getName() {
        return this.name;
    }


    public String getDicverClassName() {
        return this.dicverClassName;
    }

    DbTypeEnum(final String code, final String name, final String dicverClassName) {
        this.code = code;
        this.name = name;
        this.dicverClassName = dicverClassName;
    }
}
