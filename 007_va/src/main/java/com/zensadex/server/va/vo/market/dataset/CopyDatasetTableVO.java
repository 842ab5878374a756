/*
 * A table placed on a template dataset's canvas, tied to its dataset and datasource by template
 * ids.
 */
package com.zensadex.server.va.vo.market.dataset;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;

/**
 * 待复制的模板数据集关联的数据表
 */
@Data
@Schema(description = "待复制的模板数据集关联的数据表")
public class CopyDatasetTableVO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "唯一标识ID", example = "1000000000")
    private Long id;

    @Schema(description = "数据集id", example = "1000000000")
    private Long datasetId;

    @Schema(description = "数据源id", example = "1000000000")
    private Long datasourceId;

    /**
     * schemaName and tableName locate the table in the datasource, and tableAlias is the name
     * shown for it.
     */
    @Schema(description = "schema名称", example = "zensadex")
    private String schemaName;

    @Schema(description = "表名", example = "t_order")
    private String tableName;

    @Schema(description = "表别名", example = "订单")
    private String tableAlias;

    /**
     * The table's position on the canvas, held as doubles such as 100.0.
     */
    @Schema(description = "画布中的横坐标", example = "100.0")
    private Double coordinateX;

    @Schema(description = "画布中的纵坐标", example = "100.0")
    private Double coordinateY;

    /**
     * The id of the copy, while datasetId and datasourceId still hold template ids.
     */
    @Schema(description = "新的id主键", example = "1000000000")
    private Long newId;
}
