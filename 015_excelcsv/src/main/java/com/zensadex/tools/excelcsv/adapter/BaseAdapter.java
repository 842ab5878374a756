/*
 * Gives file adapters a cap of 1000 sampled rows for type inference, which subclasses can change
 * by overriding the getter.
 */
package com.zensadex.tools.excelcsv.adapter;

/**
 * @desc: 文件适配器基类，提供字段推断的采样行数
 */
public abstract class BaseAdapter implements FileAdapter {

    /**
     * 推断字段类型时最多读取的行数
     */
    private static final int READER_LIMIT_COUNT = 1000;

    /**
     * 获取采样行数
     *
     * @return 采样行数
     */
    protected int getReaderLimitCount() {
        return READER_LIMIT_COUNT;
    }

}
