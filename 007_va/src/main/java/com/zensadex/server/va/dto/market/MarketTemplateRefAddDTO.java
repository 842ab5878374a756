/*
 * Request body for creating copies of market template resources. It carries one name and
 * description for the copies and four lists of template resource ids, one list per resource kind.
 */
package com.zensadex.server.va.dto.market;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 引用市场模板的请求：要复制的模板资源id，以及复制出的数据源、数据集、仪表盘等使用的名称和描述
 */
@Data
@Schema(description = "引用市场模板")
public class MarketTemplateRefAddDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "名称", example = "销售分析")
    private String name;

    @Schema(description = "描述", example = "字符串数据")
    private String description;

    /**
     * No validation constraints sit on these lists, so any of them may arrive empty or null.
     */
    @Schema(description = "模板数据源id列表")
    private List<Long> datasourceIds;

    @Schema(description = "模板数据集id列表")
    private List<Long> datasetIds;

    @Schema(description = "模板工作表id列表")
    private List<Long> worksheetIds;

    @Schema(description = "模板仪表盘id列表")
    private List<Long> dashboardIds;
}
