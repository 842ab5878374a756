/*
 * Maps four data source types to their JDBC URL prefixes, and getDatabaseHeader finds the prefix
 * for a type.
 */
package com.zensadex.starter.common.enums;

public enum DatabaseHeaderEnum {
    /**
     * 数据库连接头枚举
     */
    MYSQL("jdbc:mysql://", DatasourceTypeEnum.MYSQL),
    POSTGRES("jdbc:postgresql://", DatasourceTypeEnum.POSTGRES),
    MSSQL("jdbc:sqlserver://", DatasourceTypeEnum.MSSQL),
    ORACLE("jdbc:oracle:thin:@//", DatasourceTypeEnum.ORACLE),

    ;

    private final String header;
    private final DatasourceTypeEnum type;


    /**
     * Matching is by enum equality, so POSTGRESQL, which has no entry of its own, returns "" as
     * null does. For example, ORACLE gives "jdbc:oracle:thin:@//".
     */
    public static String getDatabaseHeader(DatasourceTypeEnum type) {
        for (DatabaseHeaderEnum headerEnum : DatabaseHeaderEnum.values()) {
            if (type != null && type.equals(headerEnum.type)) {
                return headerEnum.header;
            }
        }
        return "";
    }

    public String getHeader() {
        return this.header;
    }

    public DatasourceTypeEnum getType() {
        return this.type;
    }

    DatabaseHeaderEnum(final String header, final DatasourceTypeEnum type) {
        this.header = header;
        this.type = type;
    }
}
