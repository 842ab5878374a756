/*
 * Id, group id and name of a worksheet after it is saved. Chained accessors make each setter
 * return the object, so the fields can be set in one expression.
 */
package com.zensadex.service.va.vo.worksheet;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 工作表保存后的基本信息
 */
@Data
@Accessors(chain = true)
@Schema(description = "工作表保存后的基本信息")
public class WorksheetBaseInfoSaveVO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "工作表id", example = "1000000000")
    private Long id;

    @Schema(description = "工作表分组id", example = "1000000000")
    private Long foldId;

    @Schema(description = "工作表名称", example = "销售工作表")
    private String name;
}
