/*
 * Lists the SQL Server login modes by integer code; ofType turns a stored code back into a mode.
 */
package com.zensadex.jdbc.plugin.common.enums;

/**
 * SQL Server 认证方式
 */
public enum SqlServerAuthModeEnum {
    USER_PASSWORD(1),
    WINDOWS_AUTH(2);

    private final Integer type;

    SqlServerAuthModeEnum(Integer type) {
        this.type = type;
    }

    /**
     * 按类型值取认证方式，未知值返回 null
     */
    public static SqlServerAuthModeEnum ofType(Integer type) {
        // ofType(1) returns USER_PASSWORD. Null or other codes return null because equals is
        // called on the constant's type, which is never null.
        for (SqlServerAuthModeEnum authMode : values()) {
            if (authMode.type.equals(type)) {
                return authMode;
            }
        }
        return null;
    }
}
