/*
 * Shared columns for folder tree nodes; there is no @TableName here, so the class is mapped only
 * through subclasses that add one.
 */
package com.zensadex.server.va.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * 目录（分组）的公共字段；每种目录的实体继承它并映射自己的表
 */
@Data
public class FoldEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.ASSIGN_ID)
    private Long id;

    /** 父级id，0为根 */
    private Long pid;

    private String name;

    private String description;

    /** 节点类型，见 FoldTypeEnum */
    private Integer type;

    /**
     * sort is a nullable Integer; this class enforces no ordering rule on it.
     */
    private Integer sort;

    private Long createBy;

    private Long updateBy;

    private LocalDateTime createTime;

    private LocalDateTime updateTime;
}
