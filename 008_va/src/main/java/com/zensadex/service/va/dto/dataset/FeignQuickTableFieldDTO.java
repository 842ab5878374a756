/*
 * Settings of one column when loading an Excel or CSV file: source name, alias, raw type,
 * converted type code and comment. Both the quick field config and the quick worksheet request
 * carry lists of it.
 */
package com.zensadex.service.va.dto.dataset;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

/**
 * 快速装载文件的字段
 */
@Data
@Schema(description = "快速装载文件的字段")
public class FeignQuickTableFieldDTO implements Serializable {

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
