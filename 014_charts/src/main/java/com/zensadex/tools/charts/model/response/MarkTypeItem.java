package com.zensadex.tools.charts.model.response;

import java.util.List;

import lombok.Data;

/**
 * 度量字段可用的标记类型
 */
@Data
public class MarkTypeItem {

    /**
     * 度量字段别名
     */
    private String field;

    /**
     * 可用的标记类型编码（MarkTypeEnum code）
     */
    private List<String> types;
}
