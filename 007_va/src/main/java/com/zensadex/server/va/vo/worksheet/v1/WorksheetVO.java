/*
 * Carries the full detail of one worksheet: the ids of its datasource, dataset and chart template
 * version, raw JSON chart settings, the dimension/measure layout and the columns placed in each
 * slot. Lombok generates the accessors, and the setters return this so calls can be chained. Apart
 * from chartDataConfig, its properties match WorksheetShareInfoVO one for one in name and type.
 */
package com.zensadex.server.va.vo.worksheet.v1;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 工作表详情；名称取自工作表所在的分组节点
 */
@Data
@Accessors(chain = true)
@Schema(description = "工作表详情")
public class WorksheetVO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "工作表id", example = "1000000000")
    private Long id;

    @Schema(description = "数据源id", example = "1000000000")
    private Long datasourceId;

    @Schema(description = "数据集id", example = "1000000000")
    private Long datasetId;

    @Schema(description = "图表模板id", example = "11")
    private Long templateId;

    @Schema(description = "图表模板版本id", example = "11")
    private Long templateVersionId;

    @Schema(description = "工作表名称", example = "销售工作表")
    private String name;

    @Schema(description = "图表模板名称", example = "条图")
    private String templateName;

    @Schema(description = "图表模板版本", example = "1.0")
    private String version;

    @Schema(description = "过滤器配置")
    private JSONArray filterSetting;

    @Schema(description = "图表标注配置")
    private JSONArray chartAnnotationConfig;

    @Schema(description = "数据过滤限制设置项")
    private JSONArray dataLimit;

    @Schema(description = "图表样式配置")
    private JSONArray styleSetting;

    /**
     * The only JSONObject here and the only property that WorksheetShareInfoVO lacks, so a
     * WorksheetShareInfoVO cannot carry it.
     */
    @Schema(description = "图表数据配置")
    private JSONObject chartDataConfig;

    /**
     * Each entry's id is what belongMdConfigId in the three column groups below points to.
     */
    @Schema(description = "维度/度量配置")
    private List<WorksheetMdConfigVO> workSheetMdConfig;

    @Schema(description = "工作表字段")
    private List<WorksheetColumnVO> columns;

    @Schema(description = "维度字段")
    private WorksheetMdConfigColumnsVO dimensionColumns;

    @Schema(description = "度量字段")
    private WorksheetMdConfigColumnsVO measureColumns;

    @Schema(description = "值字段")
    private WorksheetMdConfigColumnsVO valueColumns;

    @Schema(description = "标记配置")
    private JSONArray markConfig;

    /**
     * Boxed Integer, so an unset status is null rather than 0 (unpublished).
     */
    @Schema(description = "发布状态 0-未发布 1-已发布", example = "1")
    private Integer status;

    @Schema(description = "描述", example = "描述")
    private String description;

    @Schema(description = "创建时间", example = "2024-01-01 00:00:00")
    private LocalDateTime createTime;

    @Schema(description = "更新时间", example = "2024-01-01 00:00:00")
    private LocalDateTime updateTime;
}
