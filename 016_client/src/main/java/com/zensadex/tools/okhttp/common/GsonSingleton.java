/*
 * Creates one Gson when the class loads and returns that same instance to every caller; Gson
 * instances can be shared across threads.
 */
package com.zensadex.tools.okhttp.common;

import com.google.gson.Gson;

/**
 * 共用的Gson实例
 */
public class GsonSingleton {

    private static final Gson INSTANCE = new Gson();

    private GsonSingleton() {
    }

    public static Gson getInstance() {
        return INSTANCE;
    }
}
