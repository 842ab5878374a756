/*
 * Lists the Oracle connection modes by integer code; ofType turns a stored code back into a mode.
 */
package com.zensadex.jdbc.plugin.common.enums;

/**
 * Oracle 连接方式
 */
public enum OracleConnectionTypeEnum {
    SERVICE_NAME(1),
    SID(2),
    TNS(3);

    private final Integer type;

    OracleConnectionTypeEnum(Integer type) {
        this.type = type;
    }

    /**
     * 按类型值取连接方式，未知值返回 null
     */
    public static OracleConnectionTypeEnum ofType(Integer type) {
        // ofType(3) returns TNS. A null or unknown code returns null rather than throwing, because
        // equals is called on the constant's non-null type.
        for (OracleConnectionTypeEnum connectionType : values()) {
            if (connectionType.type.equals(type)) {
                return connectionType;
            }
        }
        return null;
    }
}
