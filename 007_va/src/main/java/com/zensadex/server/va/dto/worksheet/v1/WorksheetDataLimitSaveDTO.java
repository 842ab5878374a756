/*
 * Request body for saving a worksheet's data filter limits: the worksheet id and a fastjson array
 * of settings, both required.
 */
package com.zensadex.server.va.dto.worksheet.v1;

import com.alibaba.fastjson.JSONArray;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 保存工作表数据过滤限制设置项
 */
@Data
@Accessors(chain = true)
@Schema(description = "保存工作表数据过滤限制设置项")
public class WorksheetDataLimitSaveDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @NotNull(message = "工作表id不能为空")
    @Schema(description = "工作表id", example = "1000000000")
    private Long id;

    /**
     * 数据过滤限制设置项，按所传原样保存
     */
    @NotNull(message = "数据过滤限制设置项不能为空")
    @Schema(description = "数据过滤限制设置项列表")
    private JSONArray dataLimit;
}
