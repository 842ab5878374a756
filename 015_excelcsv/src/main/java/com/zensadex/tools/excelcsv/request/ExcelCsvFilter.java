package com.zensadex.tools.excelcsv.request;

import lombok.Data;

/**
 * @desc: Excel/CSV过滤条件
 */
@Data
public class ExcelCsvFilter {

    /**
     * 过滤字段
     */
    private String column;

    /**
     * 过滤类型，见FilterTypeEnum
     */
    private String filter;

    /**
     * 过滤值，BETWEEN、IN、NOT_IN可为列表
     */
    private Object value;

}
