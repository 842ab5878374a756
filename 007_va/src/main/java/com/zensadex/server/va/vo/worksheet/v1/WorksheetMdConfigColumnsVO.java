/*
 * Groups the columns placed in one dimension/measure configuration with the owning configuration's
 * id and the dataset those columns come from, as a serialisable bean whose setters return this.
 */
package com.zensadex.server.va.vo.worksheet.v1;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 一项维度/度量配置中的字段
 */
@Data
@Accessors(chain = true)
@Schema(description = "维度/度量配置中的字段")
public class WorksheetMdConfigColumnsVO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "所属配置id", example = "1000000000")
    private Long belongMdConfigId;

    @Schema(description = "数据集id", example = "1000000000")
    private Long datasetId;

    @Schema(description = "字段列表")
    private List<WorksheetMdColumnVO> columns;
}
