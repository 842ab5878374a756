/*
 * Describes one column of a table placed on the dataset canvas: the table's canvas id, its name,
 * its aliases, its database and coarse types, a comment and a selection flag.
 */
package com.zensadex.server.va.vo.dataset;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

/**
 * 画布中数据表的一个字段
 */
@Data
@Schema(description = "数据集画布中的字段")
public class DatasetCanvasColumnVO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "所属表在画布中的标识", example = "1-sales-t_order-0")
    private String tableId;

    @Schema(description = "字段名称", example = "amount")
    private String columnName;

    @Schema(description = "字段别名", example = "金额")
    private String columnAlias;

    @Schema(description = "隐式别名", example = "金额_1")
    private String implicitAlias;

    @Schema(description = "原始字段类型", example = "DECIMAL")
    private String columnDataType;

    /**
     * The coarse kind is held as 1, 2 or 3, while columnDataType keeps the database's own type
     * name, such as DECIMAL.
     */
    @Schema(description = "数据类型：1-字符(String)，2-时间(Time)，3-数字(Number)", example = "3")
    private Integer dataType;

    @Schema(description = "字段备注", example = "金额")
    private String comment;

    @Schema(description = "是否选中", example = "1")
    private Integer checked;
}
