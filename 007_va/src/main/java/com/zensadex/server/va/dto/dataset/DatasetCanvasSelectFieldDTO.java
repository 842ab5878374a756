/*
 * Describes one field selected from a canvas table, with its name, source type, normalized data
 * type, alias, implicit alias and comment.
 */
package com.zensadex.server.va.dto.dataset;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

/**
 * 画布中数据表选中的字段
 */
@Data
@Schema(description = "数据表选中的字段")
public class DatasetCanvasSelectFieldDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The canvas column entries carry the same information under columnName, columnDataType and
     * columnAlias.
     */
    @Schema(description = "字段名称", example = "amount")
    private String name;

    @Schema(description = "原始字段类型", example = "DECIMAL")
    private String type;

    @Schema(description = "数据类型：1-字符(String)，2-时间(Time)，3-数字(Number)", example = "3")
    private Integer dataType;

    @Schema(description = "字段别名", example = "金额")
    private String alias;

    @Schema(description = "隐式别名", example = "金额_1")
    private String implicitAlias;

    @Schema(description = "字段备注", example = "金额")
    private String comment;
}
