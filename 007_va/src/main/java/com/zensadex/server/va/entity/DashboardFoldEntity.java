/*
 * Dashboard folder node stored in dashboard_fold; all its columns come from FoldEntity, and
 * equality compares them.
 */
package com.zensadex.server.va.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 仪表盘目录
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("dashboard_fold")
public class DashboardFoldEntity extends FoldEntity {

    private static final long serialVersionUID = 1L;
}
