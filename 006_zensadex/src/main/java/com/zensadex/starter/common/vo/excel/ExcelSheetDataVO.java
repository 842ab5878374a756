package com.zensadex.starter.common.vo.excel;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * Excel sheet 页数据
 */
@Data
public class ExcelSheetDataVO {

    /**
     * 列名
     */
    private List<String> headers;

    /**
     * 行数据，列名 -> 值
     */
    private List<Map<String, Object>> data;
}
