/*
 * Holds one calculated field of a dataset as a serializable value object, with Lombok generating
 * its accessors, equals, hashCode and toString.
 */
package com.zensadex.service.va.vo.dataset;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

import java.io.Serializable;

@Data
public class FeignCalculatedFieldVO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "id主键",example = "1000000000")
    private Long id;

    @Schema(description = "数据集id",example = "1000000000")
    private Long datasetId;

    @Schema(description = "所属数据表id(dataset_table)",example = "1000000000")
    private Long tableId;

    @Schema(description = "字段名称",example = "名称")
    private String fieldName;

    /**
     * The type arrives as a string code, "1", "2" or "3", not as a number.
     */
    @Schema(description = "数据类型：1-字符(String)，2-时间(Time)，3-数字(Number)",example = "字符串数据")
    private String dataType;

    private String calculationFormula;

    private Integer advancedMode;

}
