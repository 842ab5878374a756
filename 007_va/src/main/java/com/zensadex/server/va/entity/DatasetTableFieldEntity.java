/*
 * Row of dataset_table_field describing one column of a dataset table, including computed fields
 * defined by a formula.
 */
package com.zensadex.server.va.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * 数据集字段
 */
@Data
@TableName("dataset_table_field")
public class DatasetTableFieldEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.ASSIGN_ID)
    private Long id;

    private Long datasetId;

    /** 所属数据表id(dataset_table) */
    private Long tableId;

    /**
     * tableName is kept next to tableId, so the name is available without reading dataset_table.
     */
    private String tableName;

    private String fieldName;

    /** 原始字段类型，如 VARCHAR */
    private String fieldType;

    /** 数据类型：1-字符(String)，2-时间(Time)，3-数字(Number) */
    private Integer dataType;

    private String alias;

    /**
     * implicitAlias is a separate column from alias; this class does not derive one from the
     * other.
     */
    private String implicitAlias;

    private String comment;

    /** 是否选中：0-否 1-是 */
    private Integer checked;

    /** 是否计算字段：0-否 1-是 */
    private Integer calculationFlag;

    private String calculationFormula;

    /** 高级模式：0-否 1-是 */
    private Integer advancedMode;

    /** 表达式类型：0-原始字段 1-普通表达式 2-窗口函数表达式 3-聚合函数表达式 */
    private Integer expressionType;

    private Integer deleted;

    private Long createBy;

    private Long updateBy;

    private LocalDateTime createTime;

    private LocalDateTime updateTime;
}
