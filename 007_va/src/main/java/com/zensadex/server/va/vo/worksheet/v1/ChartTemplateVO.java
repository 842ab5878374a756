/*
 * A chart template summary with chained setters that return this.
 */
package com.zensadex.server.va.vo.worksheet.v1;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 图表模板信息
 */
@Data
@Accessors(chain = true)
@Schema(description = "图表模板信息")
public class ChartTemplateVO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "模板id", example = "11")
    private Long id;

    @Schema(description = "模板名称", example = "条图")
    private String name;

    @Schema(description = "图表类型，见 BasicChartTypeEnum", example = "11")
    private Integer type;

    /**
     * version is the template's version text, while currentActiveVersionId points to the version
     * record that is currently enabled.
     */
    @Schema(description = "模板版本", example = "1.0")
    private String version;

    @Schema(description = "当前启用的版本id", example = "11")
    private Long currentActiveVersionId;
}
