package com.zensadex.tools.excelcsv.request;

import lombok.Data;

import java.util.List;

/**
 * @desc: 文件读取请求
 */
@Data
public class FileReadRequest {

    /**
     * 当前页码
     */
    private Integer pageNum;

    /**
     * 每页大小
     */
    private Integer pageSize;

    /**
     * 过滤条件
     */
    private List<ExcelCsvFilter> filters;

    /**
     * 排序规则
     */
    private List<ExcelCsvQueryOrderBy> orderBys;

}
