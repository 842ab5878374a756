/*
 * Describes one table placed on a dataset canvas. It gives the table's name, alias and schema, its
 * datasource, its canvas identifier and position, and the fields selected from it.
 */
package com.zensadex.server.va.dto.dataset;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 画布中的一张数据表
 */
@Data
@Schema(description = "数据集画布中的数据表")
public class DatasetCanvasDatatableDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "表名", example = "t_order")
    private String name;

    @Schema(description = "表别名", example = "订单")
    private String alias;

    @Schema(description = "schema名称", example = "sales")
    private String schemaName;

    @Schema(description = "数据源id", example = "1000000000")
    private Long datasourceId;

    /**
     * Columns point back to this table through the same tableId value.
     */
    @Schema(description = "画布中的表标识", example = "1-sales-t_order-0")
    private String tableId;

    /**
     * coordinateX and coordinateY give the table's position on the canvas.
     */
    @Schema(description = "X坐标", example = "214.0")
    private Double coordinateX;

    @Schema(description = "Y坐标", example = "688.0")
    private Double coordinateY;

    /**
     * Lists the selected fields by name, type, alias and comment, separately from the canvas
     * column list.
     */
    @Schema(description = "选中的字段")
    private List<DatasetCanvasSelectFieldDTO> selectFields;
}
