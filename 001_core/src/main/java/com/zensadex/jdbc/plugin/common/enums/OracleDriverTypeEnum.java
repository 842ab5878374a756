/*
 * Lists the Oracle driver kinds by integer code; ofType turns a stored code back into a kind.
 */
package com.zensadex.jdbc.plugin.common.enums;

/**
 * Oracle 驱动类型
 */
public enum OracleDriverTypeEnum {
    THIN(1),
    OCI(2);

    private final Integer type;

    OracleDriverTypeEnum(Integer type) {
        this.type = type;
    }

    /**
     * 按类型值取驱动类型，未知值返回 null
     */
    public static OracleDriverTypeEnum ofType(Integer type) {
        // ofType(2) returns OCI. A null or unmatched code returns null, so callers must handle the
        // null case.
        for (OracleDriverTypeEnum driverType : values()) {
            if (driverType.type.equals(type)) {
                return driverType;
            }
        }
        return null;
    }
}
