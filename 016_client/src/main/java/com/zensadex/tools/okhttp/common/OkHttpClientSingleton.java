/*
 * Creates one OkHttpClient with default settings when the class loads and returns it to every
 * caller, so they share its connection pool and threads.
 */
package com.zensadex.tools.okhttp.common;

import okhttp3.OkHttpClient;

/**
 * 共用的OkHttpClient实例，各请求由它的newBuilder()派生
 */
public class OkHttpClientSingleton {

    private static final OkHttpClient INSTANCE = new OkHttpClient();

    private OkHttpClientSingleton() {
    }

    public static OkHttpClient getInstance() {
        return INSTANCE;
    }
}
