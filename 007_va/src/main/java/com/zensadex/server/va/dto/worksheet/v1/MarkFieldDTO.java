/*
 * One field used by a mark encoding. It carries a sort index, the name and alias, source and
 * normalized types, ordering and aggregation rules, a discrete or continuous style and a dimension
 * or measure role.
 */
package com.zensadex.server.va.dto.worksheet.v1;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 标记编码使用的字段
 */
@Data
@Accessors(chain = true)
@Schema(description = "标记编码使用的字段")
public class MarkFieldDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Sets this field's position among the fields of one encoding.
     */
    @Schema(description = "序号，用于排序", example = "0")
    private Integer index;

    @Schema(description = "字段名称", example = "district")
    private String columnName;

    @Schema(description = "字段别名", example = "地区")
    private String alias;

    @Schema(description = "原始字段类型", example = "varchar")
    private String fieldType;

    /**
     * dataType is a String here, while the dataset canvas DTOs store it as an Integer code.
     */
    @Schema(description = "数据类型", example = "1")
    private String dataType;

    @Schema(description = "排序规则", example = "none / asc / desc")
    private String orderByRule;

    /**
     * Example values are avg, sum, count, max and min, applied when the field is a measure.
     */
    @Schema(description = "聚合函数", example = "avg, sum, count, max, min")
    private String aggregateRule;

    @Schema(description = "数据样式类型", example = "discrete / continuous")
    private String dataStyleType;

    @Schema(description = "字段类型", example = "dimension / measure")
    private String mdType;
}
