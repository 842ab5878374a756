/*
 * Row of dashboard_components that places one component on the dashboard given by dashboardId.
 */
package com.zensadex.server.va.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * 仪表盘组件
 */
@Data
@TableName("dashboard_components")
public class DashboardComponentsEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.ASSIGN_ID)
    private Long id;

    private Long dashboardId;

    /** 组件类型为工作表时是工作表id，否则是自助组件id */
    private Long componentId;

    /** 组件类型：0-工作表 */
    private Integer componentType;

    /** 组件配置（JSON） */
    private String componentConfig;

    /**
     * The audit columns hold user ids and timestamps; nothing in this class fills them.
     */
    private Long createBy;

    private Long updateBy;

    private LocalDateTime createTime;

    private LocalDateTime updateTime;
}
