/*
 * Thin wrappers over fastjson that parse a JSON string into one object, or into a list, of the
 * given class.
 */
package com.zensadex.tools.okhttp.utils;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * JSON工具
 */
public class JsonUtils {

    private JsonUtils() {
    }

    public static <T> T parse(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    public static <T> List<T> parseArray(String json, Class<T> clazz) {
        return JSON.parseArray(json, clazz);
    }
}
