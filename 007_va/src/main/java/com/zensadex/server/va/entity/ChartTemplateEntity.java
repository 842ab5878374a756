/*
 * MyBatis-Plus row of chart_template; ASSIGN_ID makes MyBatis-Plus generate the id on insert when
 * it is null.
 */
package com.zensadex.server.va.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 图表模板
 */
@Data
@TableName("chart_template")
public class ChartTemplateEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.ASSIGN_ID)
    private Long id;

    private String name;

    /** 图表类型，见 BasicChartTypeEnum */
    private Integer type;

    /**
     * version is free text; nothing here ties it to currentActiveVersionId.
     */
    private String version;

    private Long currentActiveVersionId;
}
