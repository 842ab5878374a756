/*
 * Carries a whole dataset canvas for saving: the dataset it belongs to, a status, the tables, the
 * columns and the joins between tables.
 */
package com.zensadex.server.va.dto.dataset;

import com.zensadex.jdbc.plugin.common.model.sql.JoinRelationship;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 数据集画布：数据表、字段及表间关联。第 i 个关联把第 i+1 张表接到第 i 张表上
 */
@Data
@Schema(description = "数据集画布保存参数")
public class DatasetCanvasSaveDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "数据集基本信息")
    private DatasetCanvasBasicInfoDTO basicInfo;

    @Schema(description = "状态", example = "1")
    private Integer status;

    @Schema(description = "画布中的数据表")
    private List<DatasetCanvasDatatableDTO> datatables;

    @Schema(description = "画布中的字段")
    private List<DatasetCanvasColumnDTO> columns;

    /**
     * Joins are matched to tables by position. So n tables need n-1 entries, and reordering either
     * list changes which tables are joined.
     */
    @Schema(description = "数据表之间的关联关系")
    private List<JoinRelationship> relationships;
}
