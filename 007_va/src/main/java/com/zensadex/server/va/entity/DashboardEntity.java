/*
 * Row of the dashboard table; settings is stored as JSON text and read back as a fastjson
 * JSONObject.
 */
package com.zensadex.server.va.entity;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.extension.handlers.FastjsonTypeHandler;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * 仪表盘
 */
@Data
@TableName(value = "dashboard", autoResultMap = true)
public class DashboardEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.ASSIGN_ID)
    private Long id;

    /** 仪表盘分组id */
    private Long folderId;

    private String name;

    private String description;

    /**
     * publishStatus is a bare Integer code; nothing in this class ties it to PublishStatusEnum.
     */
    private Integer publishStatus;

    private Long canvasSizeId;

    private Integer canvasType;

    private Integer canvasWidth;

    private Integer canvasHeight;

    private Integer shareStatus;

    @TableField(typeHandler = FastjsonTypeHandler.class)
    private JSONObject settings;

    /** 是否为模板资源：0-否 1-是 */
    private Integer templateResourceFlag;

    private Long createBy;

    private Long updateBy;

    private LocalDateTime createTime;

    private LocalDateTime updateTime;
}
