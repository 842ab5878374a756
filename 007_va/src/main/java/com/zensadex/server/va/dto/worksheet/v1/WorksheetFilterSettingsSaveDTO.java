/*
 * Request body that saves a worksheet's filter settings: id picks the worksheet and filterSetting
 * is a raw fastjson array, so the structure of its elements is not checked here.
 */
package com.zensadex.server.va.dto.worksheet.v1;

import com.alibaba.fastjson.JSONArray;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 保存工作表过滤器配置
 */
@Data
@Accessors(chain = true)
@Schema(description = "保存工作表过滤器配置")
public class WorksheetFilterSettingsSaveDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @NotNull(message = "工作表id不能为空")
    @Schema(description = "工作表id", example = "1000000000")
    private Long id;

    /**
     * 过滤器配置，按所传原样保存
     */
    @NotNull(message = "过滤器配置不能为空")
    @Schema(description = "过滤器配置列表")
    private JSONArray filterSetting;
}
