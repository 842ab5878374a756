/*
 * Chooses which template resources to fetch with four id lists, one per kind; the same object is
 * sent to the market service as the request body.
 */
package com.zensadex.server.va.vo.market.query;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 查询模板资源的参数，也是发给市场服务的请求体
 */
@Data
@Schema(description = "模板资源查询参数")
public class TemplateResourcesQueryVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * None of the lists has a default, so a kind left out stays null.
     */
    @Schema(description = "数据源id列表")
    private List<Long> datasourceIds;

    @Schema(description = "数据集id列表")
    private List<Long> datasetIds;

    @Schema(description = "工作表id列表")
    private List<Long> worksheetIds;

    @Schema(description = "仪表盘id列表")
    private List<Long> dashboardIds;
}
