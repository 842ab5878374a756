package com.zensadex.tools.excelcsv.result;

import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * @desc: 文件读取结果
 */
@Data
public class FileReadResult {

    /**
     * 符合过滤条件的总行数
     */
    private Integer totalCount;

    /**
     * 表头
     */
    private List<String> headers;

    /**
     * 当前页数据
     */
    private List<Map<String, Object>> data;

}
