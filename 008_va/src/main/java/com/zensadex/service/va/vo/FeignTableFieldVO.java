/*
 * One column of a source table: name, raw type, size, converted type code and comment. The size is
 * kept as a string, not a number.
 */
package com.zensadex.service.va.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

/**
 * 数据表字段返回信息
 */
@Data
@Schema(description = "数据表字段返回信息")
public class FeignTableFieldVO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "字段名称", example = "amount")
    private String name;

    @Schema(description = "字段类型", example = "VARCHAR")
    private String type;

    @Schema(description = "字段长度", example = "0")
    private String columnSize;

    @Schema(description = "转换后字段类型：1-字符(String)，2-时间(Time)，3-数字(Number)", example = "3")
    private Integer convertDataType;

    @Schema(description = "字段备注", example = "金额")
    private String comment;
}
