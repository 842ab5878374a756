/*
 * A template dataset with all the DatasetVO fields plus the id of its copy; Lombok equality also
 * compares the inherited fields.
 */
package com.zensadex.server.va.vo.market.dataset;

import com.zensadex.server.va.vo.dataset.DatasetVO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 待复制的模板数据集；其余字段（id、type、catalogId、datasourceId、status、sqlContent）来自 DatasetVO
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Schema(description = "待复制的模板数据集")
public class CopyDatasetVO extends DatasetVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The inherited id keeps the template id, and newId holds the copy's id.
     */
    @Schema(description = "新的id主键", example = "1000000000")
    private Long newId;
}
