/*
 * Maps data source types to fully qualified JDBC driver class names, and getDatabaseDriver finds a
 * driver by type.
 */
package com.zensadex.starter.common.enums;

/**
 * @description 数据库驱动类
 */
public enum DatabaseDriverEnum{

    MYSQL("com.mysql.cj.jdbc.Driver",DatasourceTypeEnum.MYSQL),
    POSTGRES("org.postgresql.Driver",DatasourceTypeEnum.POSTGRES),
    /**
     * POSTGRES and POSTGRESQL are separate types that resolve to the same driver class.
     */
    POSTGRESQL("org.postgresql.Driver",DatasourceTypeEnum.POSTGRESQL),
    ORACLE("oracle.jdbc.driver.OracleDriver",DatasourceTypeEnum.ORACLE),
    MSSQL("com.microsoft.sqlserver.jdbc.SQLServerDriver",DatasourceTypeEnum.MSSQL),
    ;

    private final String driver;
    private final DatasourceTypeEnum type;


    /**
     * The null check sits inside the loop, so a null type never matches and the method returns "".
     * Types without an entry, for example HIVE or MONGO, also return "".
     */
    public static String getDatabaseDriver(DatasourceTypeEnum type){
       for (DatabaseDriverEnum driverEnum: DatabaseDriverEnum.values()) {
           if (type != null && type.equals(driverEnum.type)) {
               return driverEnum.driver;
           }
       }
        return "";
    }

    public String getDriver() {
        return this.driver;
    }

    public DatasourceTypeEnum getType() {
        return this.type;
    }

    DatabaseDriverEnum(final String driver, final DatasourceTypeEnum type) {
        this.driver = driver;
        this.type = type;
    }
}
