/*
 * Holds the media type the client uses by default, JSON, and cannot be instantiated.
 */
package com.zensadex.tools.okhttp.constant;

import com.zensadex.tools.okhttp.enums.MediaType;

/**
 * 常量
 */
public class Constant {

    /**
     * 默认的请求MEDIA类型
     */
    public static final MediaType DEFAULT_TYPE = MediaType.JSON;

    private Constant() {
    }
}
