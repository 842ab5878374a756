/*
 * Request for chart data. It carries the chart type, the dataset id and worksheet table name, the
 * chart columns, annotations, mark settings, a row limit and filters.
 */
package com.zensadex.server.va.dto.visactor;

import com.zensadex.server.va.dto.worksheet.v1.MarkItemDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 图表查询请求
 */
@Data
@Accessors(chain = true)
@Schema(description = "图表查询请求")
public class ChartRequestDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "图表类型", example = "1")
    private Integer chartType;

    /**
     * This dataset id is a String, while the other DTOs here hold ids as Long.
     */
    @Schema(description = "数据集id", example = "1000000000")
    private String datasetId;

    @Schema(description = "工作表名称，用作查询中数据集的表名", example = "销售工作表")
    private String workTable;

    @Valid
    @Schema(description = "图表字段")
    private List<ChartColumnDTO> columns;

    @Schema(description = "图表注释配置")
    private List<ChartAnnotationConfigDTO> chartAnnotationConfig;

    @Schema(description = "标记配置")
    private List<MarkItemDTO> markConfig;

    /**
     * SettingsDTO holds only the maximum row count.
     */
    @Schema(description = "查询设置")
    private SettingsDTO settings;

    @Valid
    @Schema(description = "过滤条件")
    private List<FilterSettingDTO> filterSetting;
}
