/*
 * One stored field of a canvas table: name, alias, raw type, converted type code and comment.
 * These five properties are the same as those of FeignQuickTableFieldDTO.
 */
package com.zensadex.service.va.vo.dataset;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

/**
 * 数据表字段返回信息
 */
@Data
@Schema(description = "数据表字段返回信息")
public class FeignDatasetCanvasFieldsVO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "字段名称", example = "amount")
    private String fieldName;

    @Schema(description = "字段别名", example = "金额")
    private String fieldAlias;

    @Schema(description = "原始字段类型", example = "VARCHAR")
    private String dataType;

    @Schema(description = "数据类型：1-字符(String)，2-时间(Time)，3-数字(Number)", example = "3")
    private Integer convertDataType;

    @Schema(description = "字段备注", example = "金额")
    private String fieldComment;
}
