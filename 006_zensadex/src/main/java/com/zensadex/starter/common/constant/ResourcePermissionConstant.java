/*
 * Defines the short parameter names for a resource access token and an access code, plus the
 * prefix of the token value. The class cannot be instantiated.
 */
package com.zensadex.starter.common.constant;

/**
 * 资源分享权限控制常量
 *
 */
public final class ResourcePermissionConstant {

    /***资源访问令牌****/
    public static final String RESOURCE_ACCESS_TOKEN_NAME = "rat";


    /**
     * 资源授权码
     */
    public static final String RESOURCE_ACCESS_CODE_NAME = "rac";

    /**
     * 资源授权码前缀
     */
    public static final String RESOURCE_ACCESS_TOKEN_FREFIX = "unip_";


    private ResourcePermissionConstant() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
