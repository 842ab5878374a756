/*
 * Wraps okhttp3.MediaType, so each constant parses its content-type text once when the enum loads;
 * a malformed string would fail right there.
 */
package com.zensadex.tools.okhttp.enums;

/**
 * 请求的MEDIA类型
 */
public enum MediaType {
    /**
     * JSON
     */
    JSON("application/json; charset=utf-8");

    private final okhttp3.MediaType mediaType;

    MediaType(String value) {
        this.mediaType = okhttp3.MediaType.get(value);
    }

    public okhttp3.MediaType getMediaType() {
        return this.mediaType;
    }
}
