/*
 * Records a default schema name for three data source types, and getDefaultSchema looks one up by
 * type.
 */
package com.zensadex.starter.common.enums;

/**
 * @description 数据库默认schema
 */
public enum DBSchemaEnum {

    MYSQL("", DatasourceTypeEnum.MYSQL),
    POSTGRES("public", DatasourceTypeEnum.POSTGRES),
    ORACLE("uppercase_username", DatasourceTypeEnum.ORACLE),
    ;

    private final String schema;
    private final DatasourceTypeEnum type;


    /**
     * Scans the constants for one whose type equals the argument. A null type or a type with no
     * entry, such as MSSQL, falls through to "". The ORACLE entry's text is returned literally,
     * e.g. "uppercase_username".
     */
    public static String getDefaultSchema(DatasourceTypeEnum type) {
        for (DBSchemaEnum dbSchemaEnum : DBSchemaEnum.values()) {
            if (type != null && type.equals(dbSchemaEnum.type)) {
                return dbSchemaEnum.schema;
            }
        }
        return "";
    }

    public String getSchema() {
        return this.schema;
    }

    public DatasourceTypeEnum getType() {
        return this.type;
    }

    DBSchemaEnum(final String schema, final DatasourceTypeEnum type) {
        this.schema = schema;
        this.type = type;
    }
}
