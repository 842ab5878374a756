/*
 * Appends query parameters to a URL through OkHttp's HttpUrl, which URL-encodes the names and
 * values.
 */
package com.zensadex.tools.okhttp.utils;

import com.zensadex.tools.okhttp.exception.ClientException;

import java.util.Map;

import okhttp3.HttpUrl;

/**
 * 把Query参数拼到URL上
 */
public class URLRebuilder {

    private URLRebuilder() {
    }

    /**
     * 重建URL，参数值经URL编码后追加在已有的Query之后
     * @param url 原URL
     * @param params Query参数
     * @return 新URL
     * @throws ClientException URL不合法
     */
    public static String reBuilderUrl(String url, Map<String, Object> params) throws ClientException {
        // With no parameters the URL is returned as given and never validated, so a malformed URL
        // only fails when parameters are present.
        if (params == null || params.isEmpty()) {
            return url;
        }
        // parse returns null for anything that is not a well-formed http or https URL.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new ClientException("Url不合法: " + url);
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        // Parameters already on the URL are kept and new ones follow in map order; a null value
        // becomes the text "null".
        params.forEach((key, value) -> builder.addQueryParameter(key, String.valueOf(value)));
        return builder.build().toString();
    }
}
