/*
 * Dataset folder node stored in dataset_fold; all its columns come from FoldEntity, and equality
 * includes those inherited fields.
 */
package com.zensadex.server.va.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 数据集目录
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("dataset_fold")
public class DatasetFoldEntity extends FoldEntity {

    private static final long serialVersionUID = 1L;
}
