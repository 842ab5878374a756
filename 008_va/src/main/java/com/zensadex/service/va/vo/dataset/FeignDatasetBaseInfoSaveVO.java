/*
 * Id, folder id and name of a dataset after it is saved. The all-args constructor takes them in
 * field order: id, foldId, name.
 */
package com.zensadex.service.va.vo.dataset;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 数据集保存后的基本信息
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Schema(description = "数据集保存后的基本信息")
public class FeignDatasetBaseInfoSaveVO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "数据集id", example = "1000000000")
    private Long id;

    @Schema(description = "数据集目录id", example = "1000000000")
    private Long foldId;

    @Schema(description = "数据集名称", example = "销售数据")
    private String name;
}
