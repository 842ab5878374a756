/*
 * Row of the worksheet table holding what is needed to render one chart: its folder node, data
 * source and dataset, chart template, publish status, and many JSON configuration blocks. Each
 * JSON field is stored as column text through FastjsonTypeHandler, and that handler takes effect
 * on reads because autoResultMap is true. filterSetting and markConfig are raw JSONArray values
 * here, while WorksheetMarkAddDTO carries marks as a typed list, so marks have to be converted
 * between the two forms.
 */
package com.zensadex.server.va.entity;

import com.alibaba.fastjson.JSONArray;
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
 * 工作表；名称在其所属的工作表分组节点上
 */
@Data
@TableName(value = "worksheet", autoResultMap = true)
public class WorksheetEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.ASSIGN_ID)
    private Long id;

    /** 工作表分组节点id */
    private Long folderId;

    /**
     * Both datasourceId and datasetId are kept, so the source is known without loading the
     * dataset.
     */
    private Long datasourceId;

    private Long datasetId;

    /** 图表模板 */
    private Long templateId;

    /**
     * templateVersionId, templateName and version store template details on the worksheet row;
     * nothing here keeps them in step with chart_template.
     */
    private Long templateVersionId;

    private String templateName;

    private String version;

    private String title;

    private String description;

    /** 发布状态，见 PublishStatusEnum */
    private Integer publishStatus;

    @TableField(typeHandler = FastjsonTypeHandler.class)
    private JSONArray filterSetting;

    @TableField(typeHandler = FastjsonTypeHandler.class)
    private JSONArray chartAnnotationConfig;

    @TableField(typeHandler = FastjsonTypeHandler.class)
    private JSONArray dataLimit;

    @TableField(typeHandler = FastjsonTypeHandler.class)
    private JSONArray styleSetting;

    @TableField(typeHandler = FastjsonTypeHandler.class)
    private JSONObject chartDataConfig;

    /**
     * workSheetMdConfig is an array, while dimensionColumns, measureColumns and valueColumns are
     * objects; this class does not derive one form from the other.
     */
    @TableField(typeHandler = FastjsonTypeHandler.class)
    private JSONArray workSheetMdConfig;

    @TableField(typeHandler = FastjsonTypeHandler.class)
    private JSONArray columns;

    @TableField(typeHandler = FastjsonTypeHandler.class)
    private JSONObject dimensionColumns;

    @TableField(typeHandler = FastjsonTypeHandler.class)
    private JSONObject measureColumns;

    @TableField(typeHandler = FastjsonTypeHandler.class)
    private JSONObject valueColumns;

    @TableField(typeHandler = FastjsonTypeHandler.class)
    private JSONArray markConfig;

    /** 是否为模板资源：0-否 1-是 */
    private Integer templateResourceFlag;

    private Long createBy;

    private Long updateBy;

    private LocalDateTime createTime;

    private LocalDateTime updateTime;
}
