/*
 * A template worksheet with its chart template, publish state and every chart setting, held as
 * fastjson JSON values, plus the id of its copy. Its links to the group, dataset and chart
 * template are template-side ids. Each setting block is either a JSON array or a JSON object, and
 * this type does not look inside either.
 */
package com.zensadex.server.va.vo.market.worksheet;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

/**
 * 待复制的模板工作表
 */
@Data
@Schema(description = "待复制的模板工作表")
public class CopyWorksheetVO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "唯一标识ID", example = "1000000000")
    private Long id;

    /**
     * folderId and datasetId hold template ids, which are not the ids of the copied group and
     * dataset.
     */
    @Schema(description = "工作表分组节点id", example = "1000000000")
    private Long folderId;

    @Schema(description = "数据集id", example = "1000000000")
    private Long datasetId;

    /**
     * templateId and templateVersionId name a chart template and one of its versions, while
     * templateName and version carry that template's name and version text.
     */
    @Schema(description = "图表模板id", example = "1000000000")
    private Long templateId;

    @Schema(description = "图表模板版本id", example = "1000000000")
    private Long templateVersionId;

    @Schema(description = "图表模板名称", example = "柱状图")
    private String templateName;

    @Schema(description = "版本", example = "1.0.0")
    private String version;

    @Schema(description = "标题", example = "销售趋势")
    private String title;

    @Schema(description = "描述", example = "字符串数据")
    private String description;

    @Schema(description = "发布状态", example = "1")
    private Integer publishStatus;

    /**
     * filterSetting, chartAnnotationConfig, dataLimit, styleSetting, workSheetMdConfig, columns
     * and markConfig are arrays, while chartDataConfig and the dimension, measure and value column
     * groups are objects.
     */
    @Schema(description = "筛选设置")
    private JSONArray filterSetting;

    @Schema(description = "辅助线配置")
    private JSONArray chartAnnotationConfig;

    @Schema(description = "数据限制")
    private JSONArray dataLimit;

    @Schema(description = "样式设置")
    private JSONArray styleSetting;

    @Schema(description = "图表数据配置")
    private JSONObject chartDataConfig;

    @Schema(description = "维度度量配置")
    private JSONArray workSheetMdConfig;

    @Schema(description = "字段列表")
    private JSONArray columns;

    @Schema(description = "维度字段")
    private JSONObject dimensionColumns;

    @Schema(description = "度量字段")
    private JSONObject measureColumns;

    @Schema(description = "数值字段")
    private JSONObject valueColumns;

    @Schema(description = "标记配置")
    private JSONArray markConfig;

    /**
     * The copy's id; id keeps the template worksheet's id.
     */
    @Schema(description = "新的id主键", example = "1000000000")
    private Long newId;
}
