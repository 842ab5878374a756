/*
 * Row of the dataset table that links a dataset to its datasourceId and its catalog folder.
 */
package com.zensadex.server.va.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * 数据集
 */
@Data
@TableName("dataset")
public class DatasetEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.ASSIGN_ID)
    private Long id;

    private String name;

    /**
     * type and status are bare Integer codes; no enum is attached to them in this class.
     */
    private Integer type;

    /** 所属数据集目录id */
    private Long catalogId;

    private Long datasourceId;

    private Integer status;

    private String description;

    /** 数据集的SQL */
    private String sqlContent;

    /** 是否为模板资源：0-否 1-是 */
    private Integer templateResourceFlag;

    private Long createBy;

    private Long updateBy;

    private LocalDateTime createTime;

    private LocalDateTime updateTime;
}
