/*
 * Adds no behaviour of its own: it passes the request to OssFileReaderFactory and inherits its
 * adapter choice unchanged.
 */
package com.zensadex.tools.excelcsv.factory;

import com.zensadex.tools.excelcsv.request.FileReadRequest;

/**
 * @desc: 本地文件读取工厂。适配器按URL打开文件，本地文件以file:地址传入，与OSS文件共用同一组适配器
 */
public class LocalFileReaderFactory extends OssFileReaderFactory {

    public LocalFileReaderFactory(FileReadRequest request) {
        super(request);
    }

}
