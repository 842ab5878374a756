package com.zensadex.tools.excelcsv.request;

import lombok.Data;

import java.util.List;

/**
 * @desc: Excel/CSV排序规则
 */
@Data
public class ExcelCsvQueryOrderBy {

    /**
     * 排序方式：ASC、DESC
     */
    private String orderBySymbol;

    /**
     * 排序字段
     */
    private List<String> columns;

}
