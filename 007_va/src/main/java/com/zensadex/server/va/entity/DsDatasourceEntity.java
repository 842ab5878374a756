/*
 * Row of ds_datasource; connectRecipe holds the connection settings as a JSON object, which
 * FastjsonTypeHandler writes to the column as text.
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
 * 数据源
 */
@Data
@TableName(value = "ds_datasource", autoResultMap = true)
public class DsDatasourceEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.ASSIGN_ID)
    private Long id;

    /** 数据平台id */
    private Long dataPlatformId;

    private String name;

    /** 数据源类型 */
    private String type;

    /** 连接配置（JSON） */
    @TableField(typeHandler = FastjsonTypeHandler.class)
    private JSONObject connectRecipe;

    private String description;

    private Integer status;

    /** 是否为模板资源：0-否 1-是 */
    private Integer templateResourceFlag;

    private Long createBy;

    private Long updateBy;

    private LocalDateTime createTime;

    private LocalDateTime updateTime;
}
