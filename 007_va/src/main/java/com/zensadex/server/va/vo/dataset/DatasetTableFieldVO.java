/*
 * One dataset field, together with the dataset and the table it comes from.
 */
package com.zensadex.server.va.vo.dataset;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

/**
 * 数据集表字段信息
 */
@Data
@Schema(description = "数据集表字段信息")
public class DatasetTableFieldVO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "数据集id", example = "1000000000")
    private Long datasetId;

    /**
     * tableId refers to a dataset_table row, while tableName holds the table's name, so a field
     * can be matched either way.
     */
    @Schema(description = "所属数据表id(dataset_table)", example = "1000000000")
    private Long tableId;

    @Schema(description = "所属表", example = "t_order")
    private String tableName;

    @Schema(description = "字段名称", example = "amount")
    private String fieldName;

    @Schema(description = "字段别名", example = "金额")
    private String alias;

    /**
     * Uses the same 1/2/3 codes as the canvas field types.
     */
    @Schema(description = "数据类型：1-字符(String)，2-时间(Time)，3-数字(Number)", example = "3")
    private Integer dataType;
}
