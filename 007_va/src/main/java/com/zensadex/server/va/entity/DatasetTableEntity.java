/*
 * Row of dataset_table that records one source table used by a dataset, plus its position on the
 * editing canvas.
 */
package com.zensadex.server.va.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * 数据集关联的数据表
 */
@Data
@TableName("dataset_table")
public class DatasetTableEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.ASSIGN_ID)
    private Long id;

    /**
     * Both datasetId and datasourceId are stored, so a table row names its source without going
     * through the dataset.
     */
    private Long datasetId;

    private Long datasourceId;

    private String schemaName;

    private String tableName;

    private String tableAlias;

    /** 画布中的位置 */
    private Double coordinateX;

    /**
     * The coordinates are Double wrappers and can be null.
     */
    private Double coordinateY;

    private Long createBy;

    private Long updateBy;

    private LocalDateTime createTime;

    private LocalDateTime updateTime;
}
