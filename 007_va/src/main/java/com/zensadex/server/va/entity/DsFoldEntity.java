/*
 * Datasource folder node stored in ds_fold; besides the FoldEntity columns it stores dsId, and
 * equality covers both.
 */
package com.zensadex.server.va.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 数据源目录
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ds_fold")
public class DsFoldEntity extends FoldEntity {

    private static final long serialVersionUID = 1L;

    /** 数据源id */
    private Long dsId;
}
