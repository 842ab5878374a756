/*
 * The result of referencing a template: the id, name and group id of the dashboard created from
 * it.
 */
package com.zensadex.server.va.vo.market.dashboard;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

/**
 * 引用模板后生成的仪表盘
 */
@Data
@Schema(description = "引用模板后生成的仪表盘")
public class RefTemplateDashboardVO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "仪表盘id", example = "1000000000")
    private Long dashboardId;

    @Schema(description = "仪表盘名称", example = "销售分析")
    private String dashboardName;

    /**
     * The group the new dashboard was placed in.
     */
    @Schema(description = "仪表盘分组id", example = "1000000000")
    private Long folderId;
}
