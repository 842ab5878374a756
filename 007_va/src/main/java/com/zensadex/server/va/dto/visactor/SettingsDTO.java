/*
 * Query settings for a chart request: only a maximum row count, held as a boxed Integer so it can
 * be null.
 */
package com.zensadex.server.va.dto.visactor;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 图表查询设置
 */
@Data
@Accessors(chain = true)
@Schema(description = "图表查询设置")
public class SettingsDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "查询的最大行数", example = "1000")
    private Integer limit;
}
