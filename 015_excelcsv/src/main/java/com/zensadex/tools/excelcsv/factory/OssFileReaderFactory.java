/*
 * Holds one read request and, on each call, creates a new CSV, XLS or XLSX adapter bound to that
 * request, chosen by file type.
 */
package com.zensadex.tools.excelcsv.factory;

import com.zensadex.starter.common.enums.FileTypeEnum;
import com.zensadex.tools.excelcsv.adapter.FileAdapter;
import com.zensadex.tools.excelcsv.adapter.oss.OssCsvAdapter;
import com.zensadex.tools.excelcsv.adapter.oss.OssXlsAdapter;
import com.zensadex.tools.excelcsv.adapter.oss.OssXlsxAdapter;
import com.zensadex.tools.excelcsv.request.FileReadRequest;

/**
 * @desc: OSS文件读取工厂，按文件类型选择适配器
 */
public class OssFileReaderFactory {

    /**
     * Shared by every adapter this factory creates, so the paging, filters and sorting set on it
     * apply to all of them.
     */
    private final FileReadRequest request;

    public OssFileReaderFactory(FileReadRequest request) {
        this.request = request;
    }

    /**
     * 获取文件适配器
     *
     * @param fileType 文件类型
     * @return 文件适配器，不支持的类型返回null
     */
    public FileAdapter getFileAdapter(FileTypeEnum fileType) {
        // Returning null here avoids the NullPointerException that a switch on a null enum would
        // throw.
        if (fileType == null) {
            return null;
        }
        // This switch expression has no default branch, so it compiles only while these three
        // cases cover every FileTypeEnum constant; a new constant needs its own case here.
        return switch (fileType) {
            case CSV -> new OssCsvAdapter(request);
            case XLS -> new OssXlsAdapter(request);
            case XLSX -> new OssXlsxAdapter(request);
        };
    }

}
